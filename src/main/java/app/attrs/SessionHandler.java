package app.attrs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.connection.connect.DisconnectError;

import atws.shared.persistent.SharedPersistentStorage;
import atws.shared.persistent.StoredLogin;
import atws.shared.ui.component.Toasts;
import atws.shared.util.MobileTool;
import atws.shared.util.MobileToolParser;
import activity.ActivityTracker;
import common.LoginFailure;
import control.AppContext;
import control.LoginContext;
import ssoserver.SsoAction;
import text.StringUtils;
import utils.AppLogger;

import java.util.Collections;
import java.util.List;

/**
 * The session as the user sees it: it shows the login screen, tells the screen how a login goes,
 * and keeps the session's subscriptions.
 */
public class SessionHandler implements LoginSubscription {
    public static final String EXTRA_LOGIN_REASON = "atws.login.reason";

    protected final AppClient m_client;
    private final SessionState m_state = new SessionState();
    private SessionListener m_listener;
    private volatile boolean m_connecting;
    private boolean m_screenOn = true;
    private String m_farmName;
    private LoginFailure m_lastFailure;

    public SessionHandler(AppClient client) {
        m_client = client;
    }

    public SessionState getState() {
        return m_state;
    }

    @Override
    public void setListener(SessionListener listener) {
        m_listener = listener;
    }

    @Override
    public void setScreenOn(boolean on) {
        m_screenOn = on;
        if (on) {
            m_state.getSubscriptions().subscribe();
        } else {
            m_state.getSubscriptions().unsubscribe();
        }
    }

    public boolean isConnecting() {
        return m_connecting;
    }

    public void setConnecting(boolean connecting) {
        m_connecting = connecting;
        if (connecting && m_listener != null) {
            m_listener.onConnecting();
        }
    }

    /**
     * The failure of the last login, or null.
     */
    public LoginFailure lastFailure() {
        return m_lastFailure;
    }

    public void prepareLogin() {
        m_lastFailure = null;
    }

    public void onLoginStarted(boolean redirected, String serverName, boolean reconnect) {
        AppLogger.log("Login started on " + serverName + (redirected ? " (redirected)" : "") + (reconnect ? " (reconnect)" : ""), true);
        setConnecting(true);
    }

    /**
     * The session moves to another farm: its subscriptions stop until the login there.
     */
    public void setFarmNameAndHalt(boolean redirected, String serverName) {
        m_farmName = serverName;
        m_state.getSubscriptions().unsubscribe();
    }

    public String farmName() {
        return m_farmName;
    }

    public void onLoggedIn() {
        m_connecting = false;
        m_lastFailure = null;
        m_state.getSubscriptions().update();
        if (m_listener != null) {
            m_listener.onLoggedIn();
        }
    }

    public void onLoginFailed(LoginFailure failure) {
        m_connecting = false;
        // The attempt is over: the next one is not a repeat that LoginTask drops.
        m_client.lastLoginTime = 0;
        // A failed full login leaves the session read-only, as it was.
        if (m_client.readOnlyState != null) {
            m_client.setLoginState(m_client.readOnlyState, false);
            m_client.readOnlyState = null;
        }
        m_lastFailure = failure;
        if (m_listener != null) {
            m_listener.onLoginFailed(failure);
        }
    }

    public void onDisconnected(DisconnectError error) {
        m_connecting = false;
        if (m_listener != null) {
            m_listener.onDisconnected(error);
        }
    }

    /**
     * Shows the login screen.
     *
     * @param cachedOnly log in with the stored login when there is one, without the screen; to paper
     *                   when the settings say paper trading, as the screen does.
     */
    public void showLogin(boolean cachedOnly, LoginContext context) {
        SharedPersistentStorage storage = SharedPersistentStorage.getInstance();
        StoredLogin stored = storage == null ? null : storage.getStoredLogin();
        if (cachedOnly && stored != null && stored.isValid()) {
            m_client.beginLogin(stored.getCredentials(), atws.shared.persistent.AppSettings.instance.isPaperTrading()
                    ? com.connection.connect.ConnectionType.PAPER : com.connection.connect.ConnectionType.LIVE);
            return;
        }
        Context ctx = m_client.getContext();
        Intent intent = new Intent(ctx, AppContext.instance().config().loginActivityClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context != null) {
            intent.putExtra(EXTRA_LOGIN_REASON, context.reason());
        }
        ctx.startActivity(intent);
    }

    /**
     * The server keeps the session: the client logs in to it again.
     */
    public void resumeSession() {
        m_client.reconnect();
    }

    /**
     * Keeps the login for a later login without the screen, for retryInMs.
     */
    public void saveCredentials(String username, String password, long retryInMs) {
        SharedPersistentStorage storage = SharedPersistentStorage.getInstance();
        if (storage != null) {
            storage.saveStoredLogin(new StoredLogin(username, password, System.currentTimeMillis() + retryInMs));
        }
    }

    /**
     * Opens the page of the new version.
     */
    public void startUpgrade(String url) {
        m_client.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens a page of the session: the SSO action's, else the link. A tws:// link of a tool opens
     * the tool over the top screen, as its deep link does; another link opens in the browser.
     *
     * @return false when there is nothing to open, or the tool gave an answer instead of opening.
     */
    public boolean connect(String link, boolean sentOverPlainText, String farmName, boolean relogin, SsoAction action,
                           MobileTool.Callback callback) {
        String url = action == null ? link : StringUtils.isNotEmpty(action.getUrl()) ? action.getUrl() : SsoAction.getAuthUrl(action);
        boolean opened = StringUtils.isNotEmpty(url) && !SsoAction.isSsoUrl(url);
        MobileTool tool = opened ? MobileToolParser.parse(Uri.parse(url)) : null;
        Activity top = ActivityTracker.topActivity();
        if (tool != null && top != null) {
            String answer = tool.open(top, Uri.parse(url), new MobileTool.ToolContext() {
                @Override
                public List<String> getDisplayRules() {
                    return Collections.emptyList();
                }

                @Override
                public String getTitle() {
                    return null;
                }
            });
            if (answer != null) {
                Toasts.show(top, answer);
                opened = false;
            }
        } else if (opened) {
            m_client.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        if (callback != null) {
            callback.onResult(opened);
        }
        return opened;
    }
}
