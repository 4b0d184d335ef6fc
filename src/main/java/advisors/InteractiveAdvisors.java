package advisors;

import android.app.Activity;

import browser.BrowserLauncher;
import ssoserver.SsoAction;

/**
 * The advisors' page of the account management.
 */
public class InteractiveAdvisors {
    public static void open(Activity activity) {
        BrowserLauncher.launchSsoAction(activity, SsoAction.IMPACT_IB_TO_IA);
    }
}
