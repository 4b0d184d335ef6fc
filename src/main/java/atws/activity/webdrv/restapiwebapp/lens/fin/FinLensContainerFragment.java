package atws.activity.webdrv.restapiwebapp.lens.fin;

import androidx.fragment.app.Fragment;

import atws.activity.webdrv.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector;

/**
 * The lens page: its web app under the account chooser.
 */
public class FinLensContainerFragment extends BaseContainerForWebAppWithAccountSelector {

    @Override
    public Fragment createWebAppFragment() {
        return new FinLensWebAppFragment();
    }
}
