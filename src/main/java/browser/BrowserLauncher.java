package browser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Map;

import atws.shared.app.AppContext;
import ssoserver.SsoAction;
import ssoserver.SsoActionBrowserType;

/**
 * Opens pages: web apps need the device's web view; SSO actions open the SSO server's page with the
 * action's parameters.
 */
public class BrowserLauncher {
    public static boolean isWebAppAvailable() {
        return AppContext.instance().context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
    }

    /**
     * The action's own url, else the SSO server's with the action and its parameters.
     */
    public static String urlOf(SsoAction action) {
        if (action.getUrl() != null) {
            return action.getUrl();
        }
        Uri.Builder url = Uri.parse(SsoAction.getAuthUrl(action)).buildUpon().appendQueryParameter("action", action.getAction());
        for (Map.Entry<String, String> param : action.getParams().entrySet()) {
            url.appendQueryParameter(param.getKey(), param.getValue());
        }
        return url.build().toString();
    }

    public static void launchSsoAction(Activity activity, SsoAction action) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlOf(action)));
        if (action.getBrowserType() == SsoActionBrowserType.EXTERNAL) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the page in the device's browser.
     */
    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the page of the account management that the page id names.
     */
    public static void launchPage(Activity activity, String page) {
        launchSsoAction(activity, new SsoAction(page, "AM.LOGIN"));
    }
}
