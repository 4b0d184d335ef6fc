package atws.activity.webdrv;

import android.app.Activity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import atws.activity.base.ActivityDelegate;
import atws.activity.base.BaseActivity;
import atws.shared.activity.base.ActivitySubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.TwsToolbar;

/**
 * The subscription of a page that drives its screen: the page's messages ("action", "close",
 * "native_command") and the header the page puts in the app's toolbar (its buttons and the
 * navigation icon).
 */
public abstract class WebDrivenSubscription<T extends Activity> extends ActivitySubscription<T> {
    private final Map<String, HeaderButton> m_headerButtons = new LinkedHashMap<>();
    private TwsToolbar.NavDefaultDrawable m_navigationIcon = TwsToolbar.NavDefaultDrawable.BACK;
    private Behavior m_behavior;

    public WebDrivenSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    /**
     * How the page's screen closes.
     */
    public class Behavior {
        public void finishWebApp(T target) {
            if (target instanceof WebDrivenFragmentActivity) {
                ((WebDrivenFragmentActivity) target).finishWebAppActivity();
            } else if (target != null) {
                target.finish();
            }
        }
    }

    public class DefaultBehavior extends Behavior {
    }

    public Behavior createBehavior() {
        return new DefaultBehavior();
    }

    public Behavior behavior() {
        if (m_behavior == null) {
            m_behavior = createBehavior();
        }
        return m_behavior;
    }

    /**
     * The navigation icons the page may set, by their code names.
     */
    public enum LeftIconType {
        BACK("back", TwsToolbar.NavDefaultDrawable.BACK),
        CLOSE("close", TwsToolbar.NavDefaultDrawable.CLOSE),
        MENU("menu", TwsToolbar.NavDefaultDrawable.MENU);

        private final String m_codeName;
        private final TwsToolbar.NavDefaultDrawable m_navDrawable;

        LeftIconType(String codeName, TwsToolbar.NavDefaultDrawable navDrawable) {
            m_codeName = codeName;
            m_navDrawable = navDrawable;
        }

        public TwsToolbar.NavDefaultDrawable navDrawable() {
            return m_navDrawable;
        }

        /**
         * Null for an unknown or missing code name.
         */
        public static LeftIconType getByCodeName(String codeName) {
            for (LeftIconType type : values()) {
                if (type.m_codeName.equals(codeName)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * A button the page put in the header: a tap is sent back to the page with its type.
     */
    public static class HeaderButton {
        private final String m_type;
        private final String m_message;
        private final String m_data;

        HeaderButton(String type, String message, String data) {
            m_type = type;
            m_message = message;
            m_data = data;
        }

        public String type() {
            return m_type;
        }

        public String message() {
            return m_message;
        }

        public String data() {
            return m_data;
        }
    }

    /**
     * What the page shows: its contract and the execution it is for.
     */
    protected WebAppPageConfig pageConfig;

    public void setPageConfig(WebAppPageConfig config) {
        pageConfig = config;
    }

    @Override
    public void subscribe() {
        if (canSubscribe()) {
            super.subscribe();
        }
    }

    public boolean canSubscribe() {
        return true;
    }

    @Override
    protected void onSubscribe() {
        resetState();
        super.onSubscribe();
        startListening();
    }

    @Override
    protected void onUnsubscribe() {
        stopListening();
        clearState();
        super.onUnsubscribe();
    }

    /**
     * The page starts anew.
     */
    public void resetState() {
    }

    /**
     * The page stopped.
     */
    public void clearState() {
    }

    @Override
    public void bindFragment(ActivityDelegate delegate) {
        preBind(delegate);
        super.bindFragment(delegate);
    }

    @Override
    public void unbindFragment(ActivityDelegate delegate) {
        super.unbindFragment(delegate);
        postUnbind(delegate);
    }

    public void preBind(ActivityDelegate delegate) {
    }

    public void postUnbind(ActivityDelegate delegate) {
    }

    public BaseSubscription.SurvivalLevel getSurvivalLevel() {
        return BaseSubscription.SurvivalLevel.KEEP;
    }

    /**
     * The account the page is for.
     */
    public account.Account getAccount() {
        return account();
    }

    public void setAccount(account.Account account) {
        applyAccount(account);
    }

    /**
     * The address as the log may show it.
     */
    public String maskUrlForLog(String url) {
        return url;
    }

    /**
     * The page is shown: the subscription hears what it needs.
     */
    public void startListening() {
    }

    public void stopListening() {
    }

    public ActivityDelegate getDelegate() {
        return activityDelegate();
    }

    public void postToUi(Runnable runnable) {
        postAction(runnable);
    }

    public void finishWebApp(T target) {
        behavior().finishWebApp(target);
    }

    /**
     * A message of the page by its type.
     *
     * @return the answer to the page, or null for none.
     */
    public String handleMessage(JSONObject message, String messageType) {
        try {
            if ("action".equals(messageType)) {
                return handleAction(message, message.optString("action", null));
            } else if ("close".equals(messageType)) {
                return handleClose(message);
            } else if ("webapp_result".equals(messageType)) {
                onWebAppResult(message.optInt("id"), message.optString("data", null));
                return null;
            } else if ("native_command".equals(messageType)) {
                return handleNativeCommand(message.optString("cmd", null));
            }
            logger().warning(".handleMessage: unknown message " + messageType);
        } catch (JSONException e) {
            logger().err(".handleMessage: " + message + ": " + e);
        }
        return null;
    }

    /**
     * The page reports its result.
     *
     * @return the result was taken.
     */
    public boolean onWebAppResult(int id, String data) {
        return false;
    }

    /**
     * Closes the page's screen.
     */
    public void closeWebApp(T activity) {
        finishWebApp(activity);
    }

    public void closeWebApp() {
        postToUi(() -> closeWebApp(activity()));
    }

    /**
     * The screen part the page is bound to, or null.
     */
    public ActivityDelegate<?> subscriber() {
        return activityDelegate();
    }

    public String handleAction(JSONObject message, String action) throws JSONException {
        return handleCommonAction(action) ? null : preProcessCustomSentData(message, action);
    }

    /**
     * An action (or command) of the page's own, handled by the subscription before the commands
     * every page may send.
     *
     * @return the answer to the page, or null for none.
     */
    public String preProcessCustomSentData(JSONObject data, String action) throws JSONException {
        if (!isIgnoredAction(action)) {
            logger().warning(".preProcessCustomSentData: unknown action " + action);
        }
        return null;
    }

    /**
     * An action without a name, or one that comes while the page is not shown, is ignored.
     */
    public boolean isIgnoredAction(String action) {
        return action == null || action.isEmpty() || !isSubscribed();
    }

    /**
     * The actions every page may ask for: "close" closes the page's screen.
     */
    public boolean handleCommonAction(String action) {
        if ("close".equals(action)) {
            postToUi(() -> finishWebApp(activity()));
            return true;
        }
        return false;
    }

    public String handleClose(JSONObject message) throws JSONException {
        postToUi(() -> finishWebApp(activity()));
        return null;
    }

    public String handleNativeCommand(String cmd) {
        logger().warning(".handleNativeCommand: unknown command " + cmd);
        return null;
    }

    public void addHeaderButton(String message, String type, String data) {
        m_headerButtons.put(type, new HeaderButton(type, message, data));
    }

    public void removeHeaderButton(String type) {
        if (type != null) {
            m_headerButtons.remove(type);
        }
    }

    public void removeHeaderButtons(Collection<String> types) {
        for (String type : types) {
            removeHeaderButton(type);
        }
    }

    public void setNavigationIcon(TwsToolbar.NavDefaultDrawable icon) {
        m_navigationIcon = icon;
    }

    /**
     * The screen's toolbar shows the navigation icon and the buttons the page set; a tap on a
     * button goes to the page.
     */
    public void refreshHeader() {
        postToUi(() -> {
            T activity = activity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity<?>) activity).setNavigationType(m_navigationIcon);
                TwsToolbar toolbar = ((BaseActivity<?>) activity).getTwsToolbar();
                Map<String, String> buttons = new LinkedHashMap<>();
                for (HeaderButton button : m_headerButtons.values()) {
                    buttons.put(button.type(), button.message() == null || button.message().isEmpty() ? button.type() : button.message());
                }
                if (toolbar != null) {
                    toolbar.setWebButtons(buttons, type -> {
                        if (getDelegate() instanceof WebAppConsumer) {
                            ((WebAppConsumer) getDelegate()).sendToWebApp(createClickMessage(type).toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * The page's message for a tap on its header button.
     */
    public JSONObject createClickMessage(String type) {
        JSONObject message = new JSONObject();
        try {
            message.put("command", "header_click");
            message.put("type", type);
        } catch (JSONException e) {
            logger().err(".createClickMessage: " + e);
        }
        return message;
    }

    /**
     * What a back press sends to the page; null leaves the back press to the app.
     */
    public BackPressMessage getBackPressMessage() {
        return null;
    }

    /**
     * What the page gets when the app sends it a back press; null for nothing.
     */
    public BackPressMessage backPressMessage() {
        return null;
    }

    public BackPressMessage prepareBackPress() {
        return backPressMessage();
    }
}
