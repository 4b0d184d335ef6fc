package atws.activity.webdrv.restapiwebapp;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import atws.activity.base.ActivityDelegate;
import atws.activity.base.BaseActivity;
import atws.activity.webdrv.WebDrivenHost;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.activity.webdrv.WebAppConsumer;
import atws.activity.webdrv.WebDrivenFragment;
import atws.activity.webdrv.WebDrivenFragmentActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.persistent.AppSettings;
import atws.shared.web.WebAppDataHolder;

/**
 * The subscription of a web app page: its data and the address its URL logic builds. The page's
 * messages come through its screen's script bridge as JSON with a "command"; an answer goes back to
 * the page.
 */
public abstract class RestWebAppBase extends WebDrivenSubscription<BaseActivity> implements RestWebAppUrlLogic.UrlLogicContext {
    private final WebAppDataHolder m_data;
    protected RestWebAppUrlLogic urlLogic;
    private boolean m_reloadRequired = true;

    public RestWebAppBase(BaseSubscription.SubscriptionKey key, WebAppDataHolder data) {
        super(key);
        m_data = data;
    }

    public abstract RestWebAppUrlLogic createUrlLogic();

    public RestWebAppUrlLogic urlLogic() {
        if (urlLogic == null) {
            urlLogic = createUrlLogic();
        }
        return urlLogic;
    }

    public WebAppDataHolder getWebAppData() {
        return m_data;
    }

    public Object dataHolder() {
        return m_data;
    }

    public account.Account currentAccount() {
        return control.AppContext.instance().currentAccount();
    }

    public ActivityDelegate fragment() {
        return getContainer();
    }

    /**
     * The screen part that hosts the page, or null.
     */
    public atws.activity.webdrv.WebAppHost webAppHost() {
        return getContainer() instanceof atws.activity.webdrv.WebAppHost ? (atws.activity.webdrv.WebAppHost) getContainer() : null;
    }

    /**
     * The page finished loading in its screen part.
     */
    public boolean isWebAppReady() {
        return getContainer() instanceof WebDrivenFragment && ((WebDrivenFragment<?>) getContainer()).pageLoaded();
    }

    public void postOnUiThread(Runnable action) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(action);
    }

    public void runOnUiThread(Runnable action) {
        postAction(action);
    }

    /**
     * A command that comes while the page may not send it (see shouldIgnoreWebMessage).
     */
    public boolean isCommandBlocked(String command) {
        return shouldIgnoreWebMessage(command);
    }

    /**
     * The page was reset: its address is built anew.
     */
    public void onWebAppReset() {
    }

    public void onBackPressed(atws.activity.base.BaseActivity<?> activity) {
        onBackPressed();
    }

    public WebAppDataHolder webAppUrl() {
        return getWebAppData();
    }

    /**
     * The host loads the saved address, else the page's; the page needs no reload then.
     */
    public void loadWebApp(WebDrivenHost host, String savedUrl) {
        m_reloadRequired = false;
        String url = savedUrl != null ? savedUrl : urlLogic().url();
        logger().log(".loadWebApp " + maskUrlForLog(url), true);
        host.loadUrl(url);
    }

    public void setReloadRequired(boolean reloadRequired) {
        m_reloadRequired = reloadRequired;
    }

    /**
     * The SSO address that the page simulates; null for none.
     */
    public void setSimulateSsoBaseUrl(String url) {
        AppSettings.instance.setSimulateSsoBaseUrl(url);
    }

    /**
     * The page's session is the user's: a session-bound page runs in it. None is by default.
     */
    public boolean isSessionBound() {
        return false;
    }

    /**
     * The consumer is the screen part this subscription is bound to.
     */
    public boolean isConsumerAttached(WebAppConsumer consumer) {
        return consumer != null && consumer == getContainer();
    }

    /**
     * True keeps the page from loading the address; pages load every address by default.
     */
    public boolean shouldOverrideUrl(WebAppConsumer consumer, String url) {
        return false;
    }

    /**
     * A message of the page, its JSON text: its command is handled and a non-null answer goes back
     * to the page.
     */
    public void dispatchMessage(WebAppConsumer consumer, String message) {
        try {
            JSONObject json = new JSONObject(message);
            String command = json.optString("command", null);
            String answer = command == null ? null : preProcessCustomSentData(json, command);
            answer = answer != null ? answer : handleWebMessage(json, command);
            if (answer != null) {
                consumer.sendToWebApp(answer);
            }
        } catch (JSONException e) {
            logger().err(".dispatchMessage: not a JSON message: " + message);
        }
    }

    /**
     * Messages without a command, or that come while the page is not shown, are ignored.
     */
    public boolean shouldIgnoreWebMessage(String command) {
        return command == null || command.isEmpty() || !isSubscribed();
    }

    /**
     * The commands every page may send: "error" with its "code" and "message"; others go to the
     * page's message handling.
     *
     * @return the answer to the page, or null for none.
     */
    public String handleWebMessage(JSONObject message, String command) {
        if ("error".equals(command)) {
            errorHandle(message.optInt("code"), message.optString("message", null));
            return null;
        }
        return handleMessage(message, command);
    }

    /**
     * The page reports an error: it is logged.
     *
     * @return the error was handled.
     */
    public boolean errorHandle(int code, String error) {
        logger().err(".errorHandle: " + code + " " + error);
        return true;
    }

    /**
     * Back goes back in the page where it can, else closes the page's screen.
     */
    public void onBackPressed() {
        ActivityDelegate container = getContainer();
        if (container != null && container.getFragment() instanceof WebDrivenFragment
                && ((WebDrivenFragment<?>) container.getFragment()).onBackPressed()) {
            return;
        }
        Activity activity = activity();
        if (activity instanceof WebDrivenFragmentActivity) {
            ((WebDrivenFragmentActivity) activity).finishWebAppActivity();
        } else if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Stops the subscription; the page's address is built anew.
     */
    public void resetSubscription(boolean resubscribe) {
        unsubscribe();
        urlLogic = null;
        onWebAppReset();
        if (resubscribe) {
            subscribe();
        }
    }
}
