package atws.shared.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.Map;

import activity.ActivityTracker;
import atws.shared.web.WebAppDataHolder;
import control.LinkRegistry;
import ssolinks.LinkProcessor;
import ssolinks.SsoLink;
import ssoserver.SsoAction;
import utils.AppLogger;

/**
 * The session's links: the SSO actions take the server's "sso" links, and pages open in the web
 * app screen.
 */
public class LinksUtils {
    public static final String SSO_LINKS = "sso";

    /**
     * The kinds of account a sign-up opens.
     */
    public enum TwsSignupType {
        Unknown, Individual, Joint
    }

    public static void refreshLinks() {
        LinkRegistry.instance().fetch(SSO_LINKS, true, new LinkProcessor() {
            @Override
            public void onLinks(Map<String, List<SsoLink>> links) {
                SsoAction.updateLinks(links.get(SSO_LINKS));
            }

            @Override
            public void onFailure(String message) {
                AppLogger.warn("SSO links: " + message);
            }
        });
    }

    /**
     * The web app screen on the article; null when the app has no web app screen.
     */
    public static Intent createIntent(Context context, String article, String title, List<String> rules) {
        return ActivityTracker.getActivityClasses().createWebPageIntent(context, new WebAppDataHolder().setPath(article).setDisplayRules(rules));
    }

    /**
     * The web app screen on the url with the parameters added to its query.
     */
    public static Intent createIntentWithParams(Context context, String url, String title, List<String> rules, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return createIntent(context, builder.build().toString(), title, rules);
    }

    /**
     * Opens the FAQ article in the web app screen, where the app has one.
     */
    public static void openFaq(String faqKey, int titleId) {
        android.app.Activity activity = ActivityTracker.topActivity();
        Intent intent = activity == null ? null : createIntent(activity, faqKey, resources.StringResources.getString(titleId), null);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
