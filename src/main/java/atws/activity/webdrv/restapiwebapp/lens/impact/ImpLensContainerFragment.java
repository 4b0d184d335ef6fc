package atws.activity.webdrv.restapiwebapp.lens.impact;

import androidx.fragment.app.Fragment;

import atws.activity.webdrv.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector;

/**
 * The lens page: its web app under the account chooser.
 */
public class ImpLensContainerFragment extends BaseContainerForWebAppWithAccountSelector {

    @Override
    public Fragment createWebAppFragment() {
        return new ImpLensWebAppFragment<>();
    }
}
