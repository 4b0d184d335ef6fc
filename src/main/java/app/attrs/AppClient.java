/*
 * Controls the app's single login session: one shared instance holds the current LoginState
 * through the inherited getLoginState and setLoginState, and drives login, relogin, redirect,
 * read-write switching, token switching and disconnect handling. beginLogin posts a LoginTask to
 * the WorkerThread, which applies a new state and continues through DeferredConnectTask. Most
 * other paths rebuild ConnectionParams from the current state and pass them to the shared
 * AppContext with setConnectionParams. getConnectionType picks the connection type for those
 * params: REDIRECT first, then PAPER, else LIVE. onLoggedIn and onDisconnected react to the
 * server's result, and the static helpers give LoginTask access to client state.
 */
package app.attrs;

import android.app.Activity;
import android.content.Context;

import atws.activity.base.BaseActivity;
import atws.app.TwsApp;
import atws.shared.activity.base.RoRwSwitchLogic;
import atws.shared.app.ClientStatusListener;
import atws.shared.app.ConManSslChecker;
import atws.shared.app.WorkerThread;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.PaperSettings;
import atws.shared.persistent.SharedPersistentStorage;
import atws.shared.persistent.StoredLogin;
import atws.shared.ui.table.TableSettings;
import atws.shared.util.LinksUtils;
import atws.shared.util.MobileTool;

import com.connection.auth2.LoadedTokenDataList;
import com.connection.connect.BaseConnectLogic;
import com.connection.connect.Connection;
import com.connection.connect.ConnectionManager;
import com.connection.connect.ConnectionParams;
import com.connection.connect.ConnectionType;
import com.connection.connect.DisconnectError;

import control.AppContext;
import control.ConnectOptions;
import control.LoginContext;
import control.RequestRegistry;
import control.ServerType;

import messages.AppMessageHandler;

import activity.ActivityTracker;
import alerts.HaltedAlertCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import login.Credentials;
import login.LoginFeatures;

import common.HostAddress;
import text.StringUtils;

import protocol.FeatureList;
import protocol.MessageHandler;

import session.LoginState;

import ssoserver.SsoAction;

import utils.AppCache;
import utils.FeaturesHelper;

import webdrv.RestWebAppType;

/**
 * Client-side implementation of {@link atws.shared.app.AppContext}: login, relogin,
 * redirect and disconnect handling of the current session.
 */
public class AppClient extends atws.shared.app.AppContext {

    /**
     * Created eagerly. Construction registers the status listener, session handler and
     * halted-alert callback on the shared AppContext, so any further instance would register its
     * own set again.
     */
    public static final AppClient INSTANCE = new AppClient();

    /**
     * Process-wide flag, so AppCache.init runs only on the first continueLogin2 that finds a
     * cache; later logins only clear the cache.
     */
    public static boolean cacheInitialized;

    /**
     * Set at the start of continueLogin2 and read by LoginTask, which drops a new attempt made
     * within 1000 ms of this time.
     */
    public long lastLoginTime;
    /** The read-only session's state while its full login runs: a failed one returns to it. */
    public LoginState readOnlyState;
    /**
     * Null until setUpgradeUrl is called; while it is null, startUpgrade only logs an error.
     */
    public String upgradeUrl; // URL used by startUpgrade()
    /**
     * Registered with the shared AppContext in the constructor.
     */
    public final ClientStatusListener statusListener;
    /**
     * The implementation is chosen once, at construction, from LoginConfig.useNewLoginSession, and
     * is kept for the life of the singleton.
     */
    public final SessionHandler sessionHandler;
    /**
     * Installed on the AppContext in onLoggedIn and removed again (set to null) in onLoggedOut.
     */
    public final MessageHandler messageHandler;
    /**
     * Posted by startLogin for a live service. It updates subscriptions, which only has an effect
     * in a live session, and then connects with the live option. Keeping it in a field means the
     * same instance is posted every time.
     */
    public final Runnable liveReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            refreshAccountState(AppClient.this);
            connectWith(new ConnectOptions().setLive(true));
        }
    };
    /**
     * Paper counterpart of liveReconnectRunnable, posted by startLogin when isLiveService is
     * false. It connects with live set to false.
     */
    public final Runnable paperReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            refreshAccountState(AppClient.this);
            connectWith(new ConnectOptions().setLive(false));
        }
    };

    /**
     * Filled only on the UI thread by the halted-alert callback, without duplicates.
     * getHaltedMessageList and getHaltedMessagesOf return this same list object.
     */
    public final List<String> haltedMessages = new ArrayList<String>();

    /**
     * 20 minutes, which is 1,200,000 ms. performLogin resets the farm name once the session start
     * time is older than this.
     */
    public static final long RELOGIN_INTERVAL_MS = TimeUnit.MINUTES.toMillis(20);


    /**
     * Feature IDs sent with every login. performLogin turns them into a list with toIdList and may
     * add CONDITIONAL_FEATURE to that list; the array itself is not changed.
     */
    public static final Integer[] SUPPORTED_FEATURE_IDS = new Integer[]{
          LoginFeatures.FEATURE_01,
          LoginFeatures.FEATURE_02,
          LoginFeatures.FEATURE_03,
          LoginFeatures.FEATURE_04,
          LoginFeatures.FEATURE_05,
          LoginFeatures.FEATURE_06,
          LoginFeatures.FEATURE_07,
          LoginFeatures.FEATURE_08,
          LoginFeatures.FEATURE_09,
          LoginFeatures.FEATURE_10,
          LoginFeatures.FEATURE_11,
          LoginFeatures.FEATURE_12,
          LoginFeatures.FEATURE_13,
          LoginFeatures.FEATURE_14,
          LoginFeatures.FEATURE_15,
          LoginFeatures.FEATURE_16,
          LoginFeatures.FEATURE_17,
          LoginFeatures.FEATURE_18,
          LoginFeatures.FEATURE_19,
          LoginFeatures.FEATURE_20,
          LoginFeatures.FEATURE_21,
          LoginFeatures.FEATURE_22,
          LoginFeatures.FEATURE_23,
          LoginFeatures.FEATURE_24,
          LoginFeatures.FEATURE_25,
          LoginFeatures.FEATURE_26,
          LoginFeatures.FEATURE_27,
          LoginFeatures.FEATURE_28,
          LoginFeatures.FEATURE_29,
          LoginFeatures.FEATURE_30,
          LoginFeatures.FEATURE_31,
          LoginFeatures.FEATURE_32,
          LoginFeatures.FEATURE_33,
          LoginFeatures.FEATURE_34,
          LoginFeatures.FEATURE_35,
          LoginFeatures.FEATURE_36,
          LoginFeatures.FEATURE_37,
          LoginFeatures.FEATURE_38,
          LoginFeatures.FEATURE_39,
          LoginFeatures.FEATURE_40,
          LoginFeatures.FEATURE_41,
          LoginFeatures.FEATURE_42,
          LoginFeatures.FEATURE_43,
          LoginFeatures.FEATURE_44,
          LoginFeatures.FEATURE_45,
          LoginFeatures.FEATURE_46,
          LoginFeatures.FEATURE_47,
          LoginFeatures.FEATURE_48,
          LoginFeatures.FEATURE_49,
          LoginFeatures.FEATURE_50,
          LoginFeatures.FEATURE_51,
          LoginFeatures.FEATURE_52,
          LoginFeatures.FEATURE_53,
          LoginFeatures.FEATURE_54,
          LoginFeatures.FEATURE_55,
          LoginFeatures.FEATURE_56,
          LoginFeatures.FEATURE_57,
          LoginFeatures.FEATURE_58,
          LoginFeatures.FEATURE_59,
          LoginFeatures.FEATURE_60,
          LoginFeatures.FEATURE_61,
          LoginFeatures.FEATURE_62,
          LoginFeatures.FEATURE_63,
          LoginFeatures.FEATURE_64,
          LoginFeatures.FEATURE_65,
          LoginFeatures.FEATURE_66,
          LoginFeatures.FEATURE_67,
          LoginFeatures.FEATURE_68,
          LoginFeatures.FEATURE_69,
          LoginFeatures.FEATURE_70,
          LoginFeatures.FEATURE_71,
          LoginFeatures.FEATURE_72,
          LoginFeatures.FEATURE_73,
          LoginFeatures.FEATURE_74,
          LoginFeatures.FEATURE_75,
          LoginFeatures.FEATURE_76,
          LoginFeatures.FEATURE_77,
          LoginFeatures.FEATURE_78,
          LoginFeatures.FEATURE_79,
          LoginFeatures.FEATURE_80};

    public static AppClient getInstance() {
        return INSTANCE;
    }

    /**
     * The user's notifications list on the server.
     */
    public notification.Notifications notifications() {
        return notification.Notifications.INSTANCE;
    }

    /**
     * Builds the handlers and registers them on the shared AppContext. The listener and session
     * handler are assigned before they are registered, because registering them needs the
     * instances.
     */
    public AppClient() {
        control.AppContext ctx = control.AppContext.instance();
        ctx.getAccountFeatures();

        boolean useNew = control.LoginConfig.useNewLoginSession();
        statusListener = new ClientStatusListener(this);
        sessionHandler = useNew ? new newlogin.NewSessionHandler(this) : new SessionHandler(this);

        atws.shared.app.AppContext.getAppContext().register(statusListener);
        atws.shared.app.AppContext.getAppContext().setSessionHandler(sessionHandler);

        // Callback that may be invoked off the UI thread. It finds the top activity and does the
        // list update and the dialog on that activity's UI thread. When no activity is shown, the
        // message is not recorded at all; canShow lets the caller check this first.
        HaltedAlertCallback pinHandler = new HaltedAlertCallback() {
            @Override
            public void onHalted(final String message) {
                final Activity activity = ActivityTracker.topActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips duplicates, so a halt message repeated by the server appears
                            // only once in the list.
                            if (!AppClient.this.haltedMessages.contains(message)) {
                                AppClient.this.haltedMessages.add(message);
                            }
                            // Only a BaseActivity can refresh its halted alert; any other activity
                            // just gets the dialog.
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity)activity).updateHaltedAlertIfNeeded();
                            }
                            activity.showDialog(BaseActivity.HALTED_DIALOG);
                        }
                    });
                }
            }

            @Override
            public boolean canShow() {
                return ActivityTracker.topActivity() != null;
            }
        };
        atws.shared.app.AppContext.getAppContext().setAlertCallback(pinHandler);
        // Created here but only put into use by onLoggedIn.
        messageHandler = new AppMessageHandler();
    }

    /**
     * Variant without SSL. buildCurrentConnectionParams uses it, while the SSL variants use
     * createConnectionParamsFor(..., true).
     */
    public static com.connection.connect.ConnectionParams createConnectionParams(final ConnectionType connType) {
        return createConnectionParamsFor(connType, false);
    }

    /**
     * Passes the requested type through ConnectionType.resolve, then has the shared
     * ConnectionManager build params for the farm stored in settings.
     */
    public static com.connection.connect.ConnectionParams createConnectionParamsFor(
            final ConnectionType ctype, final boolean useSsl
    ) {
        final String farm = atws.shared.app.AppContext.getSettings().getFarm();
        ConnectionType connType = ConnectionType.resolve(ctype);
        return atws.shared.app.AppContext.getConnectionManager().createParams(connType, farm, useSsl);
    }

    /**
     * Runs on the worker thread, posted by reloginLiveWithPassword. By then the new LoginState is
     * already set, so getConnectionType reflects the relogin state.
     */
    private void reloginLive(AppContext ctx) {
        com.connection.connect.ConnectionParams connectionParams = buildCurrentConnectionParams();
        utils.AppLogger.log("reloginLive ConnectionParams: " + connectionParams);
        ctx.setConnectionParams(connectionParams);
    }

    /**
     * Start of a group of static accessors used by LoginTask and the reconnect runnables. The
     * redirect, switch-login, login and relogin controller getters all return the same shared
     * AppContext.
     */
    public static void refreshAccountState(final AppClient client)
    {
        client.refreshSubscriptions();
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public static List getHaltedMessagesOf(final AppClient client) {
        return client.haltedMessages;
    }

    public static void continueLoginWith(
            final AppClient client, final LoginState loginState, final Credentials credentials, final ConnectionType connectionType, final boolean redirectDisabled
    ) {
        client.continueLogin2(loginState, credentials, connectionType, redirectDisabled);
    }

    public static ConnectionManager getRedirectConnectionManager() {
        return atws.shared.app.AppContext.getConnectionManager();
    }

    public static ConnectionParams getConnectionParams(final AppClient client) {
        return client.buildCurrentConnectionParams();
    }

    public static control.AppContext getRedirectController() {
        return atws.shared.app.AppContext.getAppContext();
    }

    public static boolean isRedirectDisabled(final AppClient client) {
        return client.isSessionRedirectDisabled();
    }

    public static control.AppContext getSwitchLoginController() {
        return atws.shared.app.AppContext.getAppContext();
    }

    public static control.AppContext getLoginController() {
        return atws.shared.app.AppContext.getAppContext();
    }

    public static void applyLoginState(
            final AppClient client, final LoginState loginState, final boolean reconnect
    ) {
        client.setLoginState(loginState, reconnect);
    }

    public static AppSettings getLoginSettings() {
        return atws.shared.app.AppContext.getSettings();
    }

    public static control.AppContext getReloginController() {
        return atws.shared.app.AppContext.getAppContext();
    }

    public static SessionHandler getConnectionHandlerOf(final AppClient client) {
        return client.sessionHandler;
    }

    public static long getLastLoginTimeOf(final AppClient client) {
        return client.lastLoginTime;
    }

    /**
     * Does nothing without a login state. Otherwise it clears the session owner that redirectTo
     * sets, resets the connection manager and rebuilds params for the current type.
     * setConnectionParams comes last, so the state and farm name are already updated when the new
     * params are handed over.
     */
    @Override
    public void resetConnection() {
        if (getLoginState() == null) {
            return;
        }

        atws.shared.app.AppContext.getSettings().setSessionOwner(this, null);
        atws.shared.app.AppContext.getConnectionManager().reset();
        com.connection.connect.ConnectionParams params = buildCurrentConnectionParams();
        setFarmName(params.getFarmName());
        resetState();
        sessionHandler.setFarmNameAndHalt(isRedirectedSession(), getServerName());
        atws.shared.app.AppContext.getAppContext().setConnectionParams(params);
    }

    /**
     * Prepares a fresh login. It resets the auth state, the caches and the login data before it
     * builds params, then hands those params to the context and resets table settings.
     */
    public final void continueLogin2(
            final LoginState loginState, final Credentials credentials, final ConnectionType connectionType, final boolean redirectDisabled
    ) {
        // Recorded first, so LoginTask's one-second guard measures from the start of this step.
        lastLoginTime = System.currentTimeMillis();

        control.AppContext ctx = control.AppContext.instance();
        loginState.prepare();
        com.connection.auth2.AuthState.reset();

        // AppCache may not exist yet. When it does, it is cleared on every login and initialised
        // only once per process.
        if (AppCache.instance() != null) {
            AppCache.instance().clear();
            if (!cacheInitialized) {
                AppCache.instance().init();
                cacheInitialized = true;
            }
        }

        ctx.clearLoginData();

        // When the context is already ready, it connects with live set to false and replaces the
        // LoginState with a new one for the given credentials. The params built below then follow
        // the type of that replacement state.
        if (ctx.isReady()) {
            connectWith(new ConnectOptions().setLive(false));
            setLoginState(new LoginState(credentials, false, connectionType, ctx.isPendingSession(), redirectDisabled), false);
        }

        refreshFeatures();

        // Always built without SSL, from whichever LoginState is current at this point.
        com.connection.connect.ConnectionParams params = buildCurrentConnectionParams();
        utils.AppLogger.log("continueLogin() createConnectionParams() = " + params);
        setFarmName(params.getFarmName());
        ctx.setConnectionParams(params);

        TableSettings.reset();
    }

    @Override
    public boolean isRedirectedSession() {
        return atws.shared.app.AppContext.isRedirected(getLoginState());
    }

    /**
     * Always without SSL, unlike getLiveConnectionParams and getSslConnectionParams, which request
     * SSL.
     */
    public final com.connection.connect.ConnectionParams buildCurrentConnectionParams() {
        return createConnectionParams(getConnectionType());
    }

    /**
     * Needs a current state and a ready context; otherwise it logs and returns. The current state
     * is kept in readOnlyState before it is replaced, and onLoggedIn clears that field once the
     * login succeeds.
     */
    @Override
    public void switchToReadWrite(final Credentials credentials) {
        final LoginState loginState = getLoginState();
        if (loginState == null || !atws.shared.app.AppContext.getAppContext().isReady()) {
            utils.AppLogger.error("Unable to switch to RW!");
            return;
        }
        readOnlyState = loginState;
        // Keeps the pending and redirect-disabled flags, but forces read-write and LIVE.
        setLoginState(
                new LoginState(
                        credentials,
                        false,
                        false,
                        ConnectionType.LIVE,
                        loginState.isPending(),
                        loginState.isRedirectDisabled()
                ),
                true
        );
        // reconnect is true, so performLogin does not count an attempt and it resets the auth
        // state.
        performLogin(true);
    }

    /**
     * Detaches the message handler and account, resets the session with true, and clears the user
     * data cache. The messageHandler field is kept for the next onLoggedIn.
     */
    @Override
    public void onLoggedOut() {
        if (utils.AppLogger.isDebugEnabled()) {
            utils.AppLogger.debug("Client.onLoggedOut");
        }

        final control.AppContext ctx = control.AppContext.instance();
        ctx.setMessageHandler(null);
        ctx.setCurrentAccount(null);
        ctx.resetSession(true);

        cache.UserDataCache.clear();
    }

    /**
     * Counts an attempt only for a first login that is neither a retry, pending nor a reconnect.
     * It then logs the target and notifies the session handler if the context is ready. Only when
     * a login state exists does it build the feature list and call the context's login; without
     * one, only the log and the notification happen.
     */
    public void performLogin(final boolean reconnect) {
        final LoginState loginState = getLoginState();
        if (loginState != null) {
            if (!loginState.isRetry() && !loginState.isPending()) {
                if (!reconnect) {
                    loginState.markAttempt();
                }
            }
        }

        StringBuilder buf = new StringBuilder();
        buf.append("Login to ");
        buf.append(loginState);
        // Only the per-session flag is passed to login below; the disable from configuration is
        // only written to the log.
        boolean redirectDisabled = isSessionRedirectDisabled();
        if (redirectDisabled) {
            buf.append("[disabled redirect for session]");
        } else if (atws.shared.app.AppContext.getSettings().isRedirectDisabled()) {
            buf.append("[disabled redirect via. config]");
        }
        utils.AppLogger.log(buf.toString(), true);
        if (atws.shared.app.AppContext.getAppContext().isReady()) {
            sessionHandler.onLoginStarted(isRedirectedSession(), getServerName(), reconnect);
        }

        if (loginState != null) {
            if (reconnect) {
                // A reconnect starts authentication over.
                com.connection.auth2.AuthState.reset();
            }

            Credentials credentials = loginState.getCredentials();
            List<Integer> featureList = toIdList(SUPPORTED_FEATURE_IDS);
            // CONDITIONAL_FEATURE is requested only when the account features report support for
            // it.
            if (atws.shared.app.AppContext.getAppContext().getAccountFeatures().supportsConditionalFeature()) {
                featureList.add(LoginFeatures.CONDITIONAL_FEATURE);
            }
            FeatureList features = FeatureList.of(featureList);
            status.LoginStatus loginStatus = getLoginStatus();

            // Example: a session started 25 minutes ago gives 1,500,000 > 1,200,000 ms, so the
            // state's farm is reset to the farm of the current SSL params. At 10 minutes, or with
            // a start time of 0, the farm is kept.
            long firstLoginTime = atws.shared.app.AppContext.getAppContext().getSessionStartTime();
            boolean relogin = firstLoginTime > 0 && System.currentTimeMillis() - firstLoginTime > RELOGIN_INTERVAL_MS;
            if (relogin) {
                resetFarmName(loginState);
            }

            atws.shared.app.AppContext.getAppContext().beforeLogin();
            // The final argument is true only for a PAPER connection type while PaperSettings is
            // enabled.
            atws.shared.app.AppContext.getAppContext().login(
                    credentials,
                    loginState.isReadOnly(),
                    loginState.isRetry(),
                    auth.CredentialsMapper.map(credentials),
                    loginState.getFarm(),
                    getServerName(),
                    redirectDisabled,
                    WorkerThread.instance(),
                    features,
                    reconnect,
                    platform.ClientInfo.CURRENT,
                    loginStatus,
                    (loginState.getConnectionType() == ConnectionType.PAPER) && PaperSettings.isEnabled()
            );
        }
    }

    @Override
    public String getUsername() {
        final LoginState loginState = getLoginState();
        // Returns null unless the state is a live login, so paper and pending sessions report no
        // username.
        return atws.shared.app.AppContext.isLiveLogin(loginState) ? loginState.getCredentials().getUsername()  : null;
    }

    /**
     * Clears pending requests and session state, records the given session as the session owner,
     * and switches the connection to reconnect mode with login and auth turned off and redirect
     * turned on. The host switch itself waits for the SSL check, which invokes continueRedirect.
     */
    public final void redirectTo(final String session) {
        utils.AppLogger.log("Client.redirect to " + session, true);
        RequestRegistry.instance().clear();
        clearSessionState();
        atws.shared.app.AppContext.getSettings().setSessionOwner(this, session);

        atws.shared.app.AppContext.getAppContext().setConnectOptions(new ConnectOptions().setLive(false).setLogin(false).setAuth(false).setRedirect(true));
        atws.shared.app.AppContext.getAppContext().connection().setMode(Connection.Mode.RECONNECT);
        sessionHandler.setFarmNameAndHalt(isRedirectedSession(), getServerName());

        // The called flag makes a second invocation by the checker only log an error and return,
        // so the redirect is applied at most once.
        final Runnable continueRedirect = new Runnable() {
            public boolean called = false;

            @Override
            public void run() {
                if (called) {
                    utils.AppLogger.error("continueRedirect callback was already called - skipping");
                    return;
                }
                called = true;
                utils.AppLogger.debug("continueRedirect after ssl check");
                // SSL is chosen per session host from settings before the params are built.
                control.AppContext.instance().setUseSsl(AppSettings.instance.shouldUseSsl(session));
                // The host is redirected on the same ConnectionManager before the params are built
                // from it, and the farm name is set before the params reach the controller.
                getRedirectConnectionManager().redirectHost(session);
                com.connection.connect.ConnectionParams params = getConnectionParams(AppClient.this);
                utils.AppLogger.log("redirect ConnectionParams: " + params);
                setFarmName(params.getFarmName());
                getRedirectController().setConnectionParams(params);
            }
        };

        utils.AppLogger.log("Checking conman ssl on " + session + " before continue redirect login.");
        ConManSslChecker.check(
                session,
                true,
                continueRedirect
        );
    }

    @Override
    public ConnectionParams getSslConnectionParams(ConnectionType connType) {
        return createConnectionParamsFor(connType, true);
    }

    /**
     * Uses the same precedence as getConnectionType: a redirected session wins over paper, and
     * paper wins over live.
     */
    public ServerType getServerType() {
        if (isRedirectedSession()) {
            return ServerType.REDIRECTED;
        } else if (isPaperMode()) {
            return ServerType.PAPER;
        } else {
            return ServerType.LIVE;
        }
    }

    /**
     * Example: a redirected paper login gives REDIRECT, because the redirect check runs first.
     */
    public final ConnectionType getConnectionType() {
        ConnectionType connectionType = ConnectionType.LIVE;
        if (isRedirectedSession()) {
            connectionType = ConnectionType.REDIRECT;
        } else if (isPaperMode()) {
            connectionType = ConnectionType.PAPER;
        }
        return connectionType;
    }

    @Override
    public boolean canTrade() {
        // A paper or redirected session can never trade, whatever the account features say.
        return isLiveSession() && atws.shared.app.AppContext.getAppContext().getAccountFeatures().isTradingAllowed();
    }

    public List<String> getHaltedMessageList() {
        return haltedMessages;
    }

    @Override
    public boolean connectWithCredentials(
            final String usernameEditStr, final boolean ssl, final String farmName, final boolean relogin
    ) {
        // Forwards to connectWithAll with no SSO action and no callback. It returns false when
        // there is no session handler.
        return connectWithParams(
                usernameEditStr,
                ssl,
                farmName,
                relogin,
                null
        );
    }

    /**
     * Calls refresh on the subscriptions, while refreshSubscriptions calls update. Both only act
     * in a live session.
     */
    public final void refreshFeatures() {
        if (isLiveSession()) {
            sessionHandler.getState().getSubscriptions().refresh();
        }
    }

    @Override
    public void reconnect() {
        // reconnect is false here, so the attempt is counted unless the state is a retry or
        // pending, and the auth state is not reset.
        performLogin(false);
    }

    @Override
    public com.connection.connect.ConnectionParams getLiveConnectionParams() {
        // Built for the current connection type, which is not necessarily LIVE, and with SSL.
        return createConnectionParamsFor(getConnectionType(), true);
    }

    public boolean hasSession() {
        return getLoginState() != null;
    }

    @Override
    public boolean isPaperMode() {
        return atws.shared.app.AppContext.isPaperLogin(getLoginState());
    }

    /**
     * Chooses between three paths: a stored password gives an immediate password relogin, a
     * missing password starts the full authentication screen, and a missing login state shows the
     * login screen.
     */
    @Override
    public void relogin() {
        LoginState loginState = getLoginState();
        if (loginState != null) {
            Credentials credentials = loginState.getCredentials();
            if (credentials != null && StringUtils.isNotEmpty(credentials.getPassword())) {
                utils.AppLogger.log("Client.reloginLive with PWD", true);
                reloginLiveWithPassword(credentials);
            } else {
                utils.AppLogger.log("Client.reloginLive without PWD, ask for PWD", true);
                RoRwSwitchLogic.startFullAuth(ActivityTracker.topActivity());
            }
        } else {
            sessionHandler.showLogin(true, null);
        }
    }

    public boolean isSessionAuthenticated() {
        LoginState loginState = getLoginState();
        // True for live or paper logins, as decided by the shared AppContext helpers.
        return atws.shared.app.AppContext.isLiveLogin(loginState) || atws.shared.app.AppContext.isPaperLogin(loginState);
    }

    @Override
    public void storeCredentials(final String username, final String password, final long retryInMs) {
        getSessionHandler().saveCredentials(username, password, retryInMs);
    }

    @Override
    public void startLogin(final boolean cachedOnly, final boolean isLiveService, final LoginContext context) {
        // Posts the matching reconnect runnable to the worker thread, then shows the login screen
        // at once, so the reconnect runs later on that thread.
        WorkerThread h = WorkerThread.instance();
        if (isLiveService) {
            h.post(liveReconnectRunnable);
        } else {
            h.post(paperReconnectRunnable);
        }
        sessionHandler.showLogin(cachedOnly, context);
    }

    @Override
    public boolean isDifferentFarm(final String farmName) {
        LoginState loginState = getLoginState();
        // Returns false when there is no state. When a state exists, farmName must not be null.
        return loginState != null && !farmName.equals(loginState.getFarm());
    }

    /**
     * Requires a current login state, because it is dereferenced immediately. It marks that state
     * logged in and clears readOnlyState, then installs the message handler and starts the data
     * loaders. It then records the user and refreshes per-account settings, and the base class
     * hook and notifications run last.
     */
    @Override
    public void onLoggedIn() {
        if (utils.AppLogger.isDebugEnabled()) {
            utils.AppLogger.debug("Client.onLoggedIn");
        }

        getLoginState().markLoggedIn();
        readOnlyState = null;
        control.AppContext.instance().setMessageHandler(messageHandler);

        startup.AccountDataLoader.INSTANCE.load();
        startup.QuoteDataLoader.INSTANCE.load();
        startup.OrderDataLoader.INSTANCE.load();
        startup.AlertDataLoader.INSTANCE.load();

        tracking.UsageTracker.INSTANCE.onLoggedIn();

        sessionHandler.onLoggedIn();
        atws.shared.app.AppContext.getSettings().setLastLoginTime(System.currentTimeMillis());
        String user = getUsername();
        SharedPersistentStorage sps = SharedPersistentStorage.getInstance();
        if (user != null && sps != null) {
            // The login screen offers this user on the next start (LoginData).
            atws.shared.app.AppContext.getSettings().setUname(user);
            // The known-user entry stores the username together with the current account ID, or
            // null when there is no current account.
            account.Account current = control.AppContext.instance().currentAccount();
            sps.addKnownUser(new atws.shared.persistent.KnownUsersPersistentStorage.KnownUserEntry(
                    java.util.Arrays.asList(user, current == null ? null : current.getAccountId())));
        }
        // Hot backup is reapplied from the account features on every login. Nightly is set only
        // while it has not been set before.
        atws.shared.app.AppContext.getSettings().setAllowHotbackup(atws.shared.app.AppContext.getAppContext().getAccountFeatures().isHotBackupAllowed());
        if (!atws.shared.app.AppContext.getSettings().isNightlySet()) {
            atws.shared.app.AppContext.getSettings().setAllowNightly(atws.shared.app.AppContext.getAppContext().getAccountFeatures().isNightlyAllowed());
        }

        BaseConnectLogic.instance().onLoggedIn();
        boolean liveSession = isLiveSession();
        // Links are refreshed for live and paper sessions; push registration and feed
        // subscriptions happen only for live sessions.
        if (liveSession || isPaperMode()) {
            LinksUtils.refreshLinks();
        }
        if (liveSession) {
            push.PushRegistration.register();
            feeds.FeedManager.instance().subscribe();
        }

        TwsApp.instance().setPendingAction(null);

        super.onLoggedIn();
        login.LoginTracker.onLoggedIn();

        atws.shared.util.LoginNotifier.notifyLoggedIn();
        atws.shared.recurringinvestment.RecurringInvestmentManager.instance().onLoggedIn(getContext());
    }

    @Override
    public boolean isLiveSession() {
        return atws.shared.app.AppContext.isLiveLogin(getLoginState());
    }

    @Override
    public boolean isSessionPending() {
        LoginState loginState = getLoginState();
        return loginState != null && loginState.isPending();
    }

    @Override
    public boolean connectSimple(String user, boolean pwdSentOverPlainText) {
        // Reaches connectWithCredentials through connectWithSsl with relogin true and no farm
        // name.
        return connectWithSsl(user, pwdSentOverPlainText, null);
    }

    @Override
    public Context getContext() {
        return TwsApp.instance().getApplicationContext();
    }

    @Override
    public void redirectToHost(final String simpleSession) {
        // Any parse failure is swallowed and treated as a null address. That leads to
        // resetConnection and an error log, while a valid host:port goes on to redirectTo.
        HostAddress address = null;
        try {
            address = BaseConnectLogic.parseHostAddress(simpleSession);
        } catch (Throwable t) {}

        if (address == null) {
            resetConnection();
            utils.AppLogger.error(String.format("Client.redirect failed->invalid \"host:port\" format \"%s\"", simpleSession));
        } else {
            redirectTo(simpleSession);
        }
    }

    @Override
    public void logConnectionState() {
        // Uses the SSL params for the current type. The log line is written only when at least one
        // part was appended, while BaseConnectLogic logs its own state either way.
        final com.connection.connect.ConnectionParams livePrms = getLiveConnectionParams();
        final StringBuilder buf = new StringBuilder(100);
        if (livePrms != null) {
            buf.append("Connected to: ").append(livePrms).append(";\r\n");
        }

        final LoginState loginState = getLoginState();
        if (loginState != null) {
            buf.append("Logged to: ").append(loginState).append(";\r\n");
        }

        BaseConnectLogic.instance().logState();
        if (buf.length() != 0) {
            utils.AppLogger.log(buf.toString(), true);
        }
    }

    @Override
    public boolean connectWithParams(
            String pwd, boolean pwdSentOverPlainText, String farmName, boolean relogin, SsoAction context
    ) {
        return connectWithAll(pwd, pwdSentOverPlainText, farmName, relogin, context, null);
    }

    @Override
    public boolean isSessionRestricted() {
        LoginState loginState = getLoginState();
        // Assumes a state always has credentials.
        return loginState != null && loginState.getCredentials().isRestricted();
    }

    /**
     * The base class handles the disconnect first, then the feature and connectivity state are
     * reset and dependent components are told. Further handling needs both an error and a login
     * state. A reconnectable error while online, or on a pending session, rebuilds the connection
     * at once through shutdownConnection. Any other case goes to the session handler.
     */
    @Override
    public void onDisconnected(final DisconnectError error) {
        utils.AppLogger.log("Client.onDisconnected() error=" + error, true);
        super.onDisconnected(error);

        FeaturesHelper.reset();
        utils.ConnectivityMonitor.instance().reset();

        atws.shared.recurringinvestment.RecurringInvestmentManager.instance().onDisconnected();
        atws.activity.webdrv.restapiwebapp.am.Gen2WebViewFragmentContainer.SessionStatus.markSessionDropped();

        LoginState loginState = getLoginState();
        if (error != null && loginState != null) {
            if (utils.AppLogger.isDebugEnabled()) {
                utils.AppLogger.debug("Client.onDisconnected from " + error.getSource() + ": " + error);
            }

            if (error.canReconnect()) {
                if (utils.ConnectivityMonitor.instance().isOnline() || loginState.isPending()) {
                    shutdownConnection();
                } else {
                    sessionHandler.onDisconnected(error);
                }
            } else {
                if (utils.AppLogger.isInfoEnabled()) {
                    utils.AppLogger.log("Disconnected with NO_RECONNECT, noop.");
                }
                sessionHandler.onDisconnected(error);
            }
        }
    }

    @Override
    public void resetCurrentFarmName() {
        // Resets the farm of the current state; with no state it does nothing.
        resetFarmName(getLoginState());
    }

    public final void refreshSubscriptions()
    {
        if (isLiveSession()) {
            sessionHandler.getState().getSubscriptions().update();
        }
    }

    /**
     * Replaces the state's farm with the farm of the current SSL params and logs the old and new
     * names. A null state is ignored.
     */
    public final void resetFarmName(final LoginState loginState) {
        if (loginState != null) {
            final String farm = getLiveConnectionParams().getFarmName();
            utils.AppLogger.log("Farm name reset from " + loginState.getFarm() + " to " + farm, true);
            loginState.setFarm(farm);
        }
    }

    /**
     * Runs under the inherited lock, so the session reset, the connecting flag and the new params
     * are not interleaved with other code holding the lock. resetSession gets false here, while
     * onLoggedOut passes true.
     */
    public final void shutdownConnection() {
        synchronized (lock) {
            atws.shared.app.AppContext.getAppContext().resetSession(false);
            sessionHandler.setConnecting(true);
            com.connection.connect.ConnectionParams connectionParams = buildCurrentConnectionParams();
            atws.shared.app.AppContext.getAppContext().setConnectionParams(connectionParams);
        }
    }

    /**
     * Builds the stored farm label. Example: farm "A", server "s" and gateway "g" give "A@s / g".
     * The gateway part is left out when it is empty or equal to the server, and the server part
     * when it is empty.
     */
    public void updateAccountTitle() {
        final AppContext controller = atws.shared.app.AppContext.getAppContext();
        final StringBuilder buf = new StringBuilder();
        final String farm = controller.getFarm();
        buf.append(farm);
        final String serverIp = controller.getServerIp();
        if (StringUtils.isNotEmpty(serverIp)) {
            buf.append("@").append(serverIp);
        }
        final String gwIp = controller.getGatewayIp();
        if (StringUtils.isNotEmpty(gwIp) && !StringUtils.areEqual(gwIp, serverIp)) {
            buf.append(" / ").append(gwIp);
        }

        AppSettings.instance.setLastFarm(buf.toString());
        setFarmName(farm);
        AppSettings.instance.setServerBuildAndRev(controller.getServerBuild());
    }

    public void startUpgrade() {
        // Without a session handler it does nothing, not even log.
        if (getSessionHandler() != null) {
            if (upgradeUrl != null) {
                getSessionHandler().startUpgrade(upgradeUrl);
            } else {
                utils.AppLogger.error("Can't start upgrade, since URL is undefined.");
            }
        }
    }

    @Override
    public void onShutdown() {/*not implemented*/}

    /**
     * Prepares the login screen helper and sets SSL from settings for the host of the SSL params.
     * It then posts a LoginTask, so that task always runs on the worker thread.
     */
    @Override
    public void beginLogin(final Credentials credentials, final ConnectionType connType) {
        atws.shared.activity.login.LoginActivityHelper.prepare(getContext());

        final ConnectionParams params = getSslConnectionParams(connType);
        final String server = params.getHost();
        final boolean sslEnabled = AppSettings.instance.shouldUseSsl(server);

        control.AppContext.instance().setUseSsl(sslEnabled);

        final Runnable r = new LoginTask(this, credentials, connType);
        WorkerThread.instance().post(r);
    }

    @Override
    public boolean isHomepageAvailable() {
        // Needs both the account permission and a registered homepage web app.
        return control.AppContext.instance().getAccountFeatures().isHomepageAllowed()
            && webdrv.WebApps.find(RestWebAppType.HOMEPAGE) != null;
    }

    @Override
    public boolean isDemoEnabled() {
        return isLiveSession() && atws.shared.app.AppContext.getAppContext().getAccountFeatures().isDemoAllowed();
    }

    public long getLoginTime() {
        // Returns the same value as lastLoginTime, which continueLogin2 sets.
        return lastLoginTime;
    }

    @Override
    public SessionHandler getSessionHandler() {
        return sessionHandler;
    }

    @Override
    public boolean switchToTokens(LoadedTokenDataList loadedTokens) {
        // Allowed only for a LIVE state. The state is replaced by its token-based copy with
        // reconnect true, and then authentication is reset.
        final LoginState loginState = getLoginState();
        if (loginState == null || loginState.getConnectionType() != ConnectionType.LIVE) {
            utils.AppLogger.error("Unable to switch to tokens!" + loginState);
            return false;
        }
        setLoginState(loginState.withTokens(loadedTokens), true);
        com.connection.auth2.AuthState.reset();
        return true;
    }

    public void setUpgradeUrl(String url) {
        upgradeUrl = url;
    }

    public boolean connectWithSsl(String user, boolean pwdSentOverPlainText, String farmName) {
        // Passes relogin as true.
        return connectWithCredentials(user, pwdSentOverPlainText, farmName, true);
    }

    /**
     * Checks if session is valid
     */
    public boolean isStoredSessionValid() {
        // Valid only when a session is saved and a stored login exists and is valid, and when its
        // username matches getUsername. A missing SharedPersistentStorage gives false.
        final SharedPersistentStorage sps = SharedPersistentStorage.getInstance();
        final String userName = getUsername();
        final StoredLogin creds = (sps != null) ? sps.getStoredLogin() : null;
        final boolean sessionSaved = (sps != null) && sps.isSessionSaved();

        return (sessionSaved && creds != null && creds.isValid() && StringUtils.areEqual(userName, creds.getCredentials().getUsername()));
    }

    public boolean hasSavedCredentials() {
        SharedPersistentStorage sps = SharedPersistentStorage.getInstance();
        // Also true whenever the new login session or the read-only login is enabled, whatever is
        // in storage.
        return (sps != null && sps.isSessionSaved()) || control.LoginConfig.useNewLoginSession() || AppSettings.instance.isEnableReadOnlyLogin();
    }

    public void retryLogin() {
        // Marks the state as a retry, so performLogin skips counting the attempt and passes
        // isRetry as true to login. Without a state it does nothing.
        LoginState loginState = getLoginState();
        if (loginState != null) {
            loginState.setRetry(true);
            reconnect();
        }
    }

    /**
     * Relogins to the live session with the password of the given credentials.
     */
    public void reloginLiveWithPassword(final Credentials secured) {
        // Requires a current login state, whose type and farm are copied; relogin ensures one
        // exists. New credentials are built from the username and password, with the third
        // argument null and the flag false. If their paper flag differs from the given
        // credentials, the paper-trading setting is updated.
        final control.AppContext controller = atws.shared.app.AppContext.getAppContext();

        boolean isPaper = secured.isPaper();
        final Credentials pin = new Credentials(secured.getUsername(), secured.getPassword(), null, false);
        if (isPaper != pin.isPaper()) {
            AppSettings.instance.setPaperTrading(pin.isPaper());
            utils.AppLogger.log("Client.reloginLive: force-switchto LIVE mode", true);
        }

        // Connection setup for the relogin: live, reconnect mode, password strategy and a reset
        // auth state, with login turned off in the options.
        final ConnectOptions opts = new ConnectOptions().setLive(true).setLogin(false);
        controller.setConnectOptions(opts);

        controller.connection().setMode(Connection.Mode.RECONNECT);
        setConnectionStrategy(com.connection.auth2.AuthStrategy.PASSWORD);

        com.connection.auth2.AuthState.reset();
        final LoginState loginState = getLoginState();

        // The new state keeps the old connection type and farm, but it is neither pending nor
        // redirect-disabled. Params are built on the worker thread after this state is set.
        LoginState state = new LoginState(pin, false, loginState.getConnectionType(), false, false);
        state.setFarm(loginState.getFarm());

        setLoginState(state, false);

        WorkerThread.instance().post(() -> {reloginLive(controller);});
    }

    @Override
    public boolean connectWithAll(
            String pwd, boolean pwdSentOverPlainText, String farmName, boolean relogin, SsoAction context, MobileTool.Callback callback
    ) {
        // Returns false when there is no session handler to connect through.
        if (getSessionHandler() != null) {
            return getSessionHandler().connect(pwd, pwdSentOverPlainText, farmName, relogin, context, callback);
        }
        return false;
    }

    @Override
    public void runOnConnectionThread(Runnable runnable) {
        // Posts to the inherited callback handler, not to WorkerThread.
        getCallbackHandler().post(runnable);
    }

    public void clearState() {
        resetState();
    }

    @Override
    public boolean isSessionFeatureEnabled() {
        // Requires a paper or live session as well as the account feature being enabled for the
        // session.
        return (isPaperMode() || isLiveSession()) && atws.shared.app.AppContext.getAppContext().getAccountFeatures().isEnabledForSession();
    }

    public ClientStatusListener getStatusListener() {
        return statusListener;
    }
}
