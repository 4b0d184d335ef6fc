package fyiadapter;

import androidx.fragment.app.Fragment;

import atws.activity.fyi.BaseNotificationFragment;
import atws.shared.fyi.FyiPagerAdapter;

/**
 * The pages of the notification center of the impact app.
 */
public class ImpactFyiPagerAdapter extends FyiPagerAdapter {
    public ImpactFyiPagerAdapter(Fragment host, BaseNotificationFragment pages) {
        super(host, pages);
    }
}
