package atws.activity.webdrv.restapiwebapp.common;

import atws.activity.main.RootContainerActivity;
import atws.activity.webdrv.restapiwebapp.RestWebAppFragment;

/**
 * A web app's page under the account chooser, which may be a page of the main screen.
 */
public abstract class ContainerForWebAppWithAccountSelector extends BaseContainerForWebAppWithAccountSelector implements RootContainerActivity.RootFragment {
    /**
     * The screen's ⋮ is about to open its menu: the hosted web app hears of it.
     */
    @Override
    public void beforeThreeDotMenuAction() {
        if (webAppFragment() instanceof RestWebAppFragment) {
            ((RestWebAppFragment<?>) webAppFragment()).beforeThreeDotMenuAction();
        }
    }
}
