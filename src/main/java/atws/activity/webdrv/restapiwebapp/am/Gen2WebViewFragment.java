package atws.activity.webdrv.restapiwebapp.am;

import atws.activity.webdrv.restapiwebapp.RestWebAppFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppDataHolder;
import sso.webapp.WebAppLoginLogic;

/**
 * The page of the login web app, opened by SSO: its subscription is the login logic, with the web
 * app data of the fragment's arguments.
 */
public class Gen2WebViewFragment extends RestWebAppFragment<WebAppLoginLogic> {

    @Override
    public WebAppLoginLogic newSubscriptionInstance(BaseSubscription.SubscriptionContext key, WebAppDataHolder data) {
        return new WebAppLoginLogic(key, data);
    }

    /**
     * A page for other web app data (its container swapped in a fresh page) gets its own
     * subscription.
     */
    @Override
    public WebAppLoginLogic locateSubscription() {
        WebAppLoginLogic located = super.locateSubscription();
        WebAppDataHolder data = getArguments() == null ? null : getArguments().getParcelable("atws.activity.webapp.url.data");
        return located != null && located.getWebAppData() == data ? located : null;
    }
}
