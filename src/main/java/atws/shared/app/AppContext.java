package atws.shared.app;

import android.content.Context;
import android.content.Intent;

import com.connection.auth2.AuthState;
import com.connection.auth2.AuthStrategy;
import com.connection.auth2.KeyStore;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.TokenManager;
import com.connection.connect.BaseConnectLogic;
import com.connection.connect.ConnectionManager;
import com.connection.connect.ConnectionParams;
import com.connection.connect.ConnectionType;
import com.connection.connect.DisconnectError;

import activity.ActivityTracker;
import app.attrs.LoginSubscription;
import atws.shared.persistent.AppSettings;
import atws.shared.util.Action;
import atws.shared.util.MobileTool;
import common.HostAddress;
import connection.ConnectionState;
import control.ConnectOptions;
import control.DisconnectParams;
import control.LoginContext;
import login.Credentials;
import session.LoginState;
import ssoserver.SsoAction;
import status.LoginStatus;
import text.StringUtils;
import utils.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's client of the session: what logs in, and what the session tells when it logs in, is
 * redirected or drops. The one instance is the app's client; it registers itself when created.
 */
public abstract class AppContext implements TwsClient {
    /**
     * The gateway the app connects to when the settings name none.
     */
    public static final String DEFAULT_GATEWAY = "gw.broker.example:4001";

    private static AppContext s_instance;
    private static ConnectionManager s_connectionManager;

    public final Object lock = new Object();
    private final KeyStore m_keyStore = new KeyStore();
    private final TokenManager m_tokenManager = new TokenManager();
    private Context m_context;
    private LoginState m_loginState;
    private String m_farmName;
    private AuthStrategy m_strategy = AuthStrategy.PASSWORD;
    private Intent m_pendingIntent;
    private Action<Context> m_pendingCallback;

    protected AppContext() {
        s_instance = this;
    }

    /**
     * The app's client, or null before it was created.
     */
    private final NewFeatureTracker m_newFeatureTracker = new NewFeatureTracker();

    public NewFeatureTracker newFeatureTracker() {
        return m_newFeatureTracker;
    }

    /**
     * The portfolio shown: its forex positions too when the FX portfolio is on.
     */
    public static uportfolio.UPortfolioType currentPortfolioType() {
        return AppSettings.instance.isFxPortfolio() ? uportfolio.UPortfolioType.COMMON_FOREX : uportfolio.UPortfolioType.COMMON;
    }

    public static AppContext instance() {
        return s_instance;
    }

    /**
     * The positions show their daily P&L, as the portfolio's totals do.
     */
    public boolean showDailyPnl() {
        return true;
    }

    /**
     * A read-only session takes no delivery intent.
     */
    public boolean deliveryDisabled() {
        return isReadOnly();
    }

    /**
     * One of the app's screens is started.
     */
    public static boolean isInForeground() {
        return ActivityTracker.topActivity() != null;
    }

    public static control.AppContext getAppContext() {
        return control.AppContext.instance();
    }

    public static AppSettings getSettings() {
        return AppSettings.instance;
    }

    /**
     * Made from the gateway address in the settings ("host:port", the last login host) on first
     * use.
     */
    public static synchronized ConnectionManager getConnectionManager() {
        if (s_connectionManager == null) {
            String host = AppSettings.instance.getLastLoginHost();
            HostAddress gateway = BaseConnectLogic.parseHostAddress(StringUtils.isNotEmpty(host) ? host : DEFAULT_GATEWAY);
            s_connectionManager = new ConnectionManager(gateway);
        }
        return s_connectionManager;
    }

    /**
     * The next connection reads the gateway address from the settings again.
     */
    public static synchronized void resetConnectionManager() {
        s_connectionManager = null;
    }

    /**
     * A login whose session the server moved to another host.
     */
    public static boolean isRedirected(LoginState state) {
        return state != null && StringUtils.isNotEmpty(getSettings().getSessionOwner());
    }

    public static boolean isLiveLogin(LoginState state) {
        return state != null && state.getConnectionType() != ConnectionType.PAPER;
    }

    public static boolean isPaperLogin(LoginState state) {
        return state != null && state.getConnectionType() == ConnectionType.PAPER;
    }

    public void init(Context appContext) {
        m_context = appContext;
    }

    /**
     * The application Context, or null before init.
     */
    public Context context() {
        return m_context;
    }

    public KeyStore getKeyStore() {
        return m_keyStore;
    }

    /**
     * Encrypts the session's tokens with a key kept only while the app runs.
     */
    public TokenManager tokenManager() {
        return m_tokenManager;
    }

    /**
     * The id of the logged-in session, or null.
     */
    public String sessionId() {
        return getAppContext().getSessionId();
    }

    /**
     * The SSO server's address: the "SSO" base url of the settings, else the broker's portal.
     */
    public String getDefaultUrl() {
        String url = AppSettings.instance.getBaseUrl("SSO");
        return StringUtils.isNotEmpty(url) ? url : "https://www.broker-portal.example/sso/Dispatcher";
    }

    public LoginState getLoginState() {
        return m_loginState;
    }

    /**
     * @param reconnect the state replaces the one of a running session, which logs in again.
     */
    public void setLoginState(LoginState state, boolean reconnect) {
        AppLogger.log("Login state " + state + (reconnect ? " (reconnect)" : ""), true);
        m_loginState = state;
    }

    public String getServerName() {
        return m_farmName;
    }

    public void setFarmName(String farmName) {
        m_farmName = farmName;
    }

    public boolean isSessionRedirectDisabled() {
        return m_loginState != null && m_loginState.isRedirectDisabled();
    }

    /**
     * Forgets what the last login learnt of the session.
     */
    public void clearSessionState() {
        getAppContext().clearLoginData();
    }

    /**
     * The next login authenticates afresh with the password.
     */
    public void resetState() {
        m_strategy = AuthStrategy.PASSWORD;
        AuthState.reset();
    }

    public void setConnectionStrategy(AuthStrategy strategy) {
        m_strategy = strategy;
    }

    public WorkerThread getCallbackHandler() {
        return WorkerThread.instance();
    }

    public LoginStatus getLoginStatus() {
        return getAppContext().getSessionStartTime() > 0 ? LoginStatus.RELOGIN : LoginStatus.FIRST_LOGIN;
    }

    /**
     * A list that can grow.
     */
    public static List<Integer> toIdList(Integer[] ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    /**
     * Connects again to the last address with the given options.
     */
    public void connectWith(ConnectOptions options) {
        getAppContext().setConnectOptions(options);
        getAppContext().reconnect();
    }

    /**
     * The app's hints stay hidden, as the settings say.
     */
    public boolean isHintSuppressed() {
        return atws.shared.persistent.AppSettings.instance.getBooleanOrDefault("HINTS_SUPPRESSED", false);
    }

    @Override
    public boolean isReadOnly() {
        return m_loginState != null && m_loginState.isReadOnly();
    }

    @Override
    public boolean isConnected() {
        return getAppContext().isReady();
    }

    @Override
    public ConnectionState connectionState() {
        return new ConnectionState(m_loginState != null, getAppContext().isReady());
    }

    /**
     * A read-only session trades from the phone only after the full login, which RoRwSwitchLogic
     * asks for.
     */
    public boolean isMobileTradingOnly() {
        return isReadOnly();
    }

    /**
     * The account may trade crypto: the login's features name "crypto".
     */
    public boolean isCryptoEnabled() {
        return getAppContext().getAccountFeatures().has("crypto");
    }

    /**
     * Started once the next login succeeds.
     */
    public void setPendingIntent(Intent intent) {
        m_pendingIntent = intent;
        m_pendingCallback = null;
    }

    /**
     * Run once the next login succeeds.
     */
    public void setPendingCallback(Action<Context> callback) {
        m_pendingCallback = callback;
        m_pendingIntent = null;
    }

    /**
     * Ends the session as the parameters say.
     */
    public void disconnect(DisconnectParams params) {
        getAppContext().disconnect(params.toString(), params.isLogout());
        if (params.isLogout()) {
            onLoggedOut();
        }
    }

    /**
     * Forgets the login: the next one starts from the login screen.
     */
    public void resetSession() {
        m_loginState = null;
        getAppContext().resetSession(true);
    }

    /**
     * Runs what waited for the login: the pending intent or callback.
     */
    public void onLoggedIn() {
        Intent intent = m_pendingIntent;
        Action<Context> callback = m_pendingCallback;
        m_pendingIntent = null;
        m_pendingCallback = null;
        if (intent != null) {
            getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (callback != null) {
            // The callback starts screens, as from the screen that asked: it runs in the screen
            // the user sees, and in the application's context only where none shows.
            android.app.Activity top = ActivityTracker.topActivity();
            callback.run(top != null ? top : getContext());
        }
    }

    public void onDisconnected(DisconnectError error) {
        AppLogger.log("Disconnected: " + error, true);
    }

    public abstract void resetConnection();

    public abstract boolean isRedirectedSession();

    public abstract void switchToReadWrite(Credentials credentials);

    public abstract void onLoggedOut();

    public abstract String getUsername();

    public abstract ConnectionParams getSslConnectionParams(ConnectionType connType);

    public abstract boolean canTrade();

    public abstract boolean connectWithCredentials(String usernameEditStr, boolean ssl, String farmName, boolean relogin);

    public abstract void reconnect();

    public abstract ConnectionParams getLiveConnectionParams();

    public abstract boolean isPaperMode();

    public abstract void relogin();

    public abstract void storeCredentials(String username, String password, long retryInMs);

    public abstract void startLogin(boolean cachedOnly, boolean isLiveService, LoginContext context);

    public abstract boolean isDifferentFarm(String farmName);

    public abstract boolean isLiveSession();

    public abstract boolean isSessionPending();

    public abstract boolean connectSimple(String user, boolean pwdSentOverPlainText);

    public abstract Context getContext();

    public abstract void redirectToHost(String simpleSession);

    public abstract void logConnectionState();

    public abstract boolean connectWithParams(String pwd, boolean pwdSentOverPlainText, String farmName, boolean relogin, SsoAction context);

    public abstract boolean isSessionRestricted();

    public abstract void resetCurrentFarmName();

    public abstract void onShutdown();

    public abstract void beginLogin(Credentials credentials, ConnectionType connType);

    public abstract boolean isHomepageAvailable();

    public abstract boolean isDemoEnabled();

    public abstract LoginSubscription getSessionHandler();

    public abstract boolean switchToTokens(LoadedTokenDataList loadedTokens);

    public abstract boolean connectWithAll(String pwd, boolean pwdSentOverPlainText, String farmName, boolean relogin,
                                           SsoAction context, MobileTool.Callback callback);

    public abstract void runOnConnectionThread(Runnable runnable);

    public abstract boolean isSessionFeatureEnabled();
}
