package browser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Map;
import java.util.function.Consumer;

import activity.ActivityTracker;
import atws.activity.webdrv.WebDrivenFragmentActivity;
import atws.shared.app.AppContext;
import atws.shared.web.WebAppDataHolder;
import ssoserver.SsoAction;
import ssoserver.SsoActionBrowserType;
import utils.SsoDefaults;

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
     * Opens the action's page from the screen on top: INTERNAL in the app's own browser, else in the
     * device's.
     */
    public static void openSso(SsoAction action, SsoActionBrowserType type) {
        Context context = ActivityTracker.instance().getContext();
        Intent intent = type == SsoActionBrowserType.INTERNAL
                ? WebDrivenFragmentActivity.intent(context, new WebAppDataHolder().setSsoAction(action))
                : new Intent(Intent.ACTION_VIEW, Uri.parse(urlOf(action)));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The web app data of the action's page, with the session's SSO parameters.
     */
    public static void requestSso(SsoAction action, Consumer<WebAppDataHolder> callback) {
        callback.accept(new WebAppDataHolder().setSsoAction(action.copy().addParams(SsoDefaults.getDefaults())));
    }

    /**
     * As requestSso, with the progress in the activity while the action asks for it; the data comes
     * on the activity's main thread.
     */
    public static void requestSsoInActivity(Activity activity, SsoAction action, Consumer<WebAppDataHolder> callback) {
        ProgressDialog progress = action.showProgressDialog ? ProgressDialog.show(activity, null, null) : null;
        requestSso(action, data -> activity.runOnUiThread(() -> {
            if (progress != null) {
                progress.dismiss();
            }
            callback.accept(data);
        }));
    }

    /**
     * Opens the action's page with the session's SSO parameters: INTERNAL in the action's own screen
     * (the app's browser by default), else in the device's browser.
     */
    public static void launch(Activity activity, SsoAction action, SsoActionBrowserType type) {
        if (type != SsoActionBrowserType.INTERNAL) {
            launchSsoAction(activity, action);
            return;
        }
        requestSso(action, data -> {
            Class<? extends Activity> screen = action.getActivityClass() != null ? action.getActivityClass() : WebDrivenFragmentActivity.class;
            activity.startActivity(new Intent(activity, screen).putExtra("atws.activity.webapp.url.data", data));
        });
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
