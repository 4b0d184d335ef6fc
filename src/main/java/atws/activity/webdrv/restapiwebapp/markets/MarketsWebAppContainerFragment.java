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

    /**
     * The markets page's title, which its open configuration names.
     */
    @Override
    public String getTitle() {
        return webAppFragment() instanceof MarketsWebAppFragment ? ((MarketsWebAppFragment) webAppFragment()).getTitle() : StringResources.getString(R.string.MARKETS);
    }
}
