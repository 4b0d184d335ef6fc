package atws.activity.webdrv.restapiwebapp.common;

import atws.activity.main.RootContainerActivity;

/**
 * A web app's page under the account chooser, which may be a page of the main screen.
 */
public abstract class ContainerForWebAppWithAccountSelector extends BaseContainerForWebAppWithAccountSelector implements RootContainerActivity.RootFragment {
}
