/*
 * Connects the markets web page to the native screen. Messages from the page set the stored title
 * and close the configuration menu, and sendCommand sends commands back as JSON carrying a
 * "command" field. The inner controller holds the open menu's state. Opening it sends
 * "open_config_" plus the state's code name, and a close from either side clears it. Each change
 * reaches the delegate only when that delegate is a WebDrivenFragment, and is posted to the UI
 * thread.
 */
package markets;

import org.json.JSONException;
import org.json.JSONObject;

import atws.activity.base.ActivityDelegate;
import atws.activity.webdrv.WebDrivenFragment;
import atws.activity.webdrv.WebappConfigureMenuState;
import atws.activity.webdrv.restapiwebapp.RestWebAppBase;
import atws.activity.webdrv.restapiwebapp.RestWebAppUrlLogic;
import atws.activity.webdrv.restapiwebapp.TypedRestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppDataHolder;
import webdrv.RestWebAppType;

/**
 * The markets web app: its page's title, and the configuration menu that the app's menu opens in
 * the page.
 */
public class MarketsSubscription extends RestWebAppBase {
    private final ConfigMenuController m_configMenu = new ConfigMenuController();
    private String m_webAppTitle;

    public MarketsSubscription(BaseSubscription.SubscriptionContext key, WebAppDataHolder data) {
        // A null holder is replaced with a new, empty one before it reaches the base class.
        super(key, data == null ? new WebAppDataHolder() : data);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new TypedRestWebAppUrlLogic(this, RestWebAppType.MARKETS);
    }

    public ConfigMenuController configMenuController() {
        return m_configMenu;
    }

    /**
     * The title the page gives, or null.
     */
    public String webAppTitle() {
        return m_webAppTitle;
    }

    /**
     * Sends the command to the page.
     */
    public void sendCommand(String command) {
        ActivityDelegate delegate = getDelegate();
        if (delegate instanceof WebDrivenFragment) {
            JSONObject message = new JSONObject();
            try {
                message.put("command", command);
            } catch (JSONException e) {
                logger().err(".sendCommand: " + e);
            }
            ((WebDrivenFragment<?>) delegate).sendToWebApp(message.toString());
        }
    }

    /**
     * "title" gives the page's title; "config_closed" tells the page closed its configuration.
     */
    @Override
    public String handleWebMessage(JSONObject message, String command) {
        if ("title".equals(command)) {
            // If the "title" key is missing, the title becomes null.
            m_webAppTitle = message.optString("title", null);
            // Sends the open menu's state to the fragment again along with the new title; nothing
            // goes out while the menu is closed.
            m_configMenu.notifyFragment();
            return null;
        } else if ("config_closed".equals(command)) {
            m_configMenu.closed();
            return null;
        }
        return super.handleWebMessage(message, command);
    }

    /**
     * The page's configuration menu: opened from the app's menu, closed by back or the page.
     */
    public class ConfigMenuController {
        private WebappConfigureMenuState m_state;

        public boolean isOpen() {
            return m_state != null;
        }

        public void open(WebappConfigureMenuState state) {
            m_state = state;
            sendCommand("open_config_" + state.codeName());
            notifyFragment();
        }

        public void close() {
            sendCommand("close_config");
            // Clears the state right away instead of waiting for the page's "config_closed". When
            // that message arrives later, closed() finds the state null and does not notify a
            // second time.
            closed();
        }

        void closed() {
            // The state is read and cleared before the notify is posted, so the fragment gets the
            // menu that just closed while isOpen() already returns false.
            WebappConfigureMenuState state = m_state;
            m_state = null;
            if (state != null) {
                notifyFragment(state);
            }
        }

        void notifyFragment() {
            if (m_state != null) {
                notifyFragment(m_state);
            }
        }

        private void notifyFragment(WebappConfigureMenuState state) {
            ActivityDelegate delegate = getDelegate();
            if (delegate instanceof WebDrivenFragment) {
                postToUi(() -> ((WebDrivenFragment<?>) delegate).onConfigureMenu(state));
            }
        }
    }
}
