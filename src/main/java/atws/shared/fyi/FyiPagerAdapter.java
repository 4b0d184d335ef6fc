/*
 * Feeds the notification center's pager with fragments. For a position, it asks the given
 * notification fragment to create that page and returns the page's fragment.
 */
package atws.shared.fyi;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import atws.activity.fyi.BaseNotificationFragment;

/**
 * The pages of the notification center; the notification center makes each.
 */
public class FyiPagerAdapter extends FragmentStateAdapter {
    private final BaseNotificationFragment m_pages;

    public FyiPagerAdapter(Fragment host, BaseNotificationFragment pages) {
        super(host);
        m_pages = pages;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return m_pages.createPage(position).getFragment();
    }

    @Override
    public int getItemCount() {
        // The pager has a single page, at position 0.
        return 1;
    }
}
