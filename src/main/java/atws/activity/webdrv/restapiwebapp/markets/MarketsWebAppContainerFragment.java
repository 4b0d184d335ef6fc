package atws.activity.webdrv.restapiwebapp.markets;

import androidx.fragment.app.Fragment;

import atws.activity.webdrv.restapiwebapp.common.ContainerForWebAppWithAccountSelector;
import atws.app.R;
import resources.StringResources;

/**
 * The markets page under the account chooser.
 */
public class MarketsWebAppContainerFragment extends ContainerForWebAppWithAccountSelector {
    @Override
    public Fragment createWebAppFragment() {
        return new MarketsWebAppFragment();
    }

    @Override
    public String getTitle() {
        return StringResources.getString(R.string.MARKETS);
    }
}
