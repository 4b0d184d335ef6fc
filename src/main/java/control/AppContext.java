package control;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.connection.auth2.AuthState;
import com.connection.auth2.MobileAuthParams;
import com.connection.connect.BaseConnectLogic;
import com.connection.connect.Connection;
import com.connection.connect.ConnectionParams;
import com.connection.connect.DisconnectError;

import account.Account;
import account.AccountListener;
import account.AccountType;
import activity.ActivityTracker;
import alerts.HaltedAlertCallback;
import app.attrs.SessionHandler;
import app.uar.UarDataManager;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.app.ClientStatusListener;
import atws.shared.app.WorkerThread;
import common.LoginFailure;
import handlers.ResponseHandler;
import login.Credentials;
import login.LoginCallbacks;
import login.LoginDetails;
import login.LoginResponseHandler;
import message.ResponseMessage;
import platform.ClientInfo;
import protocol.FeatureList;
import protocol.MessageHandler;
import status.LoginStatus;
import text.StringUtils;
import uportfolio.UPortfolio;
import uportfolio.UPortfolioType;
import utils.AppLogger;
import utils.SsoDefaults;

/**
 * The session with the server: the connection, the login and what it told of the account. Answers
 * to requests go to their handlers; other messages to the message handler.
 */
public class AppContext implements Connection.Listener {
    private static final AppContext INSTANCE = new AppContext();

    private final MenuSettings m_menuSettings = new MenuSettings();
    private final AppConfig m_config = new AppConfig();
    private final Connection m_connection = new Connection(this);
    private final List<AccountListener> m_accountListeners = new CopyOnWriteArrayList<>();
    private final SessionLogin m_login = new SessionLogin();
    private AppFeatures m_features;
    private ClientStatusListener m_statusListener;
    private SessionHandler m_sessionHandler;
    private HaltedAlertCallback m_alertCallback;
    private MessageHandler m_messageHandler;
    private ConnectionParams m_params;
    private ConnectOptions m_options = new ConnectOptions();
    private boolean m_useSsl;
    private volatile boolean m_ready;
    /** A connect waits on the worker thread. */
    private final java.util.concurrent.atomic.AtomicBoolean m_connectPosted = new java.util.concurrent.atomic.AtomicBoolean();
    private long m_sessionStartTime;
    private String m_serverName;
    private String m_serverBuild;
    private String m_sessionToken;
    private String m_sessionId;
    private List<Account> m_accounts = new ArrayList<>();
    private Account m_currentAccount;
    private AccountFeatures m_accountFeatures = new AccountFeatures(null);

    public static AppContext instance() {
        return INSTANCE;
    }

    /**
     * A white-label build carries a partner's brand; this is the broker's own.
     */
    public static boolean isWhiteLabel() {
        return false;
    }

    public static boolean isProbabilityLab() {
        return false;
    }

    public static String getCompanyName() {
        return atws.shared.app.AppContext.instance().context().getString(atws.app.R.string.COMPANY_NAME_SHORT);
    }

    /**
     * The app's client of the session.
     */
    public static atws.shared.app.TwsClient getClient() {
        return atws.shared.app.AppContext.instance();
    }

    /**
     * The app reads the user's access rights from the server.
     */
    public static boolean isUarSupported() {
        return true;
    }

    /**
     * Icons come from the theme's attributes. No theme of the app carries icons: they are the
     * fixed drawables.
     */
    public static boolean useThemedIcons() {
        return false;
    }

    public static boolean isVerboseLogging() {
        return utils.Environment.instance().isVerboseLogging();
    }

    /**
     * The features of the logged-in account, or null before a login.
     */
    /**
     * The account's features as flags, each named feature on.
     */
    private static org.json.JSONObject featureFlags(String features) {
        org.json.JSONObject flags = new org.json.JSONObject();
        for (String feature : StringUtils.notNull(features).split(",")) {
            if (StringUtils.isNotEmpty(feature)) {
                try {
                    flags.put(feature.trim(), true);
                } catch (org.json.JSONException e) {
                    AppLogger.error("Feature not kept: " + feature);
                }
            }
        }
        return flags;
    }

    public Account account() {
        return currentAccount();
    }

    /**
     * The server's own features, from the capabilities its login answer names.
     */
    public ServerFeatures serverFeatures() {
        return m_serverFeatures;
    }

    /**
     * The pages' configuration menus list the page's own items under its header.
     */
    public static boolean isConfigMenuEnabled() {
        return false;
    }

    public static boolean isBrandingHidden() {
        return false;
    }

    public void setPortfolioLoaded(boolean loaded) {
        m_portfolioLoaded = loaded;
    }

    /**
     * Subscribes the portfolios again, with their rows and fields, unless they are loaded.
     */
    public void reloadPortfolio() {
        if (!m_portfolioLoaded) {
            for (UPortfolio portfolio : m_portfolios.values()) {
                portfolio.resubscribe();
            }
            m_portfolioLoaded = true;
        }
    }

    public AppFeatures features() {
        return m_features;
    }

    public void features(AppFeatures features) {
        m_features = features;
    }

    public MenuSettings menuSettings() {
        return m_menuSettings;
    }

    public AppConfig config() {
        return m_config;
    }

    public Connection connection() {
        return m_connection;
    }

    public void register(ClientStatusListener listener) {
        m_statusListener = listener;
    }

    public void setSessionHandler(SessionHandler handler) {
        m_sessionHandler = handler;
    }

    public SessionHandler sessionHandler() {
        return m_sessionHandler;
    }

    public void setAlertCallback(HaltedAlertCallback callback) {
        m_alertCallback = callback;
    }

    public HaltedAlertCallback alertCallback() {
        return m_alertCallback;
    }

    public void setMessageHandler(MessageHandler handler) {
        m_messageHandler = handler;
    }

    public void setConnectOptions(ConnectOptions options) {
        m_options = options;
    }

    public void setUseSsl(boolean useSsl) {
        m_useSsl = useSsl;
    }

    /**
     * Connects to the address, replacing the connection there is; SSL as the last SSL decision
     * says.
     */
    public void setConnectionParams(ConnectionParams params) {
        m_params = params;
        reconnect();
    }

    /**
     * Connects again to the last address, unless the connect logic stopped connecting. The connect
     * runs next on the worker thread, to the address set by then: the requests made before it share
     * it, so a login (continueLogin2 asks twice on an open connection) makes one session.
     */
    public void reconnect() {
        if (m_connectPosted.compareAndSet(false, true)) {
            WorkerThread.instance().post(() -> {
                m_connectPosted.set(false);
                connect();
            });
        }
    }

    private void connect() {
        ConnectionParams params = m_params;
        if (params == null || !BaseConnectLogic.instance().attemptConnect()) {
            AppLogger.warn("No connect: " + (params == null ? "no address" : "too many attempts"));
            return;
        }
        ConnectionParams connectTo = new ConnectionParams(params.getType(), params.getHost(), params.getPort(),
                m_useSsl || params.isSsl(), params.getFarmName());
        AppLogger.log("Connecting to " + connectTo + " " + m_options, true);
        m_connection.setMode(Connection.Mode.RECONNECT);
        m_connection.connect(connectTo);
    }

    /**
     * Connected to the server, ready for requests.
     */
    public boolean isReady() {
        return m_ready;
    }

    /**
     * Feedback goes with the session, so only a logged-in user sends it.
     */
    public boolean isFeedbackAllowed() {
        return isLoggedIn();
    }

    public boolean isLoggedIn() {
        return m_sessionStartTime > 0 && m_ready;
    }

    /**
     * A session kept by the server while the app was away, that a login can resume.
     */
    public boolean isPendingSession() {
        return false;
    }

    public void prepareConnection() {
        BaseConnectLogic.instance().initialize();
    }

    public void beforeLogin() {
        AuthState.reset();
    }

    /**
     * Forgets what the last login told of the session, and the links it fetched.
     */
    public void clearLoginData() {
        m_serverName = null;
        m_serverBuild = null;
        m_sessionToken = null;
        m_sessionId = null;
        m_accounts = new ArrayList<>();
        m_accountFeatures = new AccountFeatures(null);
        account.AllocationDataHolder.session(null);
        LinkRegistry.instance().clear();
    }

    /**
     * Ends the session: its data is forgotten and the connection closed without reporting it.
     *
     * @param logout the server is told the user logged out.
     */
    public void resetSession(boolean logout) {
        if (logout) {
            sendQuietly(field("type", "logout"));
        }
        m_connection.disconnect();
        m_ready = false;
        m_sessionStartTime = 0;
        clearLoginData();
        setCurrentAccount(null);
        notifications.NotificationUIManager.dropMessages();
    }

    public void disconnect(String reason, boolean logout) {
        AppLogger.log("Disconnect: " + reason, true);
        BaseConnectLogic.instance().disconnect();
        resetSession(logout);
    }

    /**
     * The id the server gave the session, or null when none is logged in.
     */
    public String getSessionId() {
        return m_sessionId;
    }

    public long getSessionStartTime() {
        return m_sessionStartTime;
    }

    /**
     * Sends the login; its answer goes to a LoginResponseHandler on the worker thread.
     */
    public void login(Credentials credentials, boolean readOnly, boolean retry, Map<String, String> mappedCredentials,
                      String farm, String serverName, boolean redirectDisabled, WorkerThread worker,
                      FeatureList features, boolean reconnect, ClientInfo clientInfo, LoginStatus loginStatus,
                      boolean paper) {
        Map<String, String> request = new LinkedHashMap<>(mappedCredentials);
        request.put("type", "login");
        request.put("readOnly", Boolean.toString(readOnly));
        request.put("retry", Boolean.toString(retry));
        request.put("farm", farm);
        request.put("server", serverName);
        request.put("redirectDisabled", Boolean.toString(redirectDisabled));
        request.put("features", features.encode());
        request.put("reconnect", Boolean.toString(reconnect));
        request.put("client", clientInfo.toString());
        request.put("status", loginStatus.name());
        request.put("paper", Boolean.toString(paper));
        AppLogger.log("Login of " + credentials, true);
        LoginResponseHandler handler = new LoginResponseHandler(m_login);
        sendRequest(request, response -> {
            SsoDefaults.value(response.data().get("ssoDefaults"));
            worker.post(() -> handler.onResponse(response));
        });
    }

    private final Map<String, Record> m_records = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, List<Record>> m_recordRequests = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<UPortfolioType, UPortfolio> m_portfolios = new java.util.EnumMap<>(UPortfolioType.class);
    private Account m_portfolioAccount;
    private volatile boolean m_portfolioLoaded;
    private ServerFeatures m_serverFeatures = ServerFeatures.parse(null);

    /**
     * Sends a request; the server's answer goes to the handler, and so do the updates of a
     * subscription until it is cancelled.
     *
     * @return the request's id.
     */
    public String sendRequest(Map<String, String> request, ResponseHandler handler) {
        String id = RequestRegistry.instance().register(handler);
        request.put("id", id);
        try {
            m_connection.send(request);
        } catch (IOException e) {
            RequestRegistry.instance().remove(id);
            AppLogger.error("Request not sent: " + e);
        }
        return id;
    }

    private final history.TimeSeriesManager m_timeSeriesManager = new history.TimeSeriesManager();
    private final List<fa.StudyConfigCallback> m_studyCallbacks = new CopyOnWriteArrayList<>();

    /**
     * The charts' time series of the session.
     */
    public history.TimeSeriesManager getTimeSeriesManager() {
        return m_timeSeriesManager;
    }

    /**
     * The callback hears when the charts' study configurations are ready.
     */
    public void addStudyCallback(fa.StudyConfigCallback callback) {
        m_studyCallbacks.add(callback);
    }

    public void removeStudyCallback(fa.StudyConfigCallback callback) {
        m_studyCallbacks.remove(callback);
    }

    /**
     * The record of the contract, one for each conid with its exchange.
     */
    public Record getRecord(contract.Conid key) {
        return m_records.computeIfAbsent(key.conidEx(), conidEx -> new Record(conidEx, new java.util.concurrent.ConcurrentHashMap<>()));
    }

    /**
     * The record's listeners changed: its stream is asked for again with their fields.
     */
    public void updateSubscription(Record record) {
        requestRecords(java.util.Collections.singletonList(record));
    }

    /**
     * The records' listeners changed. Each record leaves the market data request it streamed in,
     * and a request left without records is cancelled. The records that have listeners then stream
     * in one request, with the fields their listeners want; its updates fill them.
     */
    public synchronized void requestRecords(List<Record> records) {
        List<Record> streamed = new CopyOnWriteArrayList<>();
        List<String> conids = new ArrayList<>();
        java.util.Set<Integer> fields = new java.util.LinkedHashSet<>();
        java.util.Set<String> portfolioFields = new java.util.LinkedHashSet<>();
        for (Record record : records) {
            String requestId = record.requestId();
            List<Record> requested = requestId == null ? null : m_recordRequests.get(requestId);
            if (requested != null) {
                requested.remove(record);
                if (requested.isEmpty()) {
                    m_recordRequests.remove(requestId);
                    cancelRequest(requestId);
                }
            }
            record.requestId(null);
            if (!record.listeners().isEmpty()) {
                streamed.add(record);
                conids.add(record.conidExch());
                for (RecordListener listener : record.listeners()) {
                    fields.addAll(listener.getFieldList());
                    if (listener.fieldList() != null) {
                        portfolioFields.addAll(listener.fieldList());
                    }
                }
            }
        }
        if (streamed.isEmpty()) {
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "marketData");
        request.put("conids", String.join(",", conids));
        request.put("fields", fields.stream().map(String::valueOf).collect(java.util.stream.Collectors.joining(",")));
        if (!portfolioFields.isEmpty()) {
            request.put("portfolioFields", String.join(",", portfolioFields));
        }
        String id = sendRequest(request, response -> {
            for (Map<String, String> row : response.rows()) {
                for (Record record : streamed) {
                    if (record.conidExch().equals(row.get("CONIDEX"))) {
                        record.update(row);
                    }
                }
            }
        });
        m_recordRequests.put(id, streamed);
        for (Record record : streamed) {
            record.requestId(id);
        }
    }

    /**
     * Asks for the scanner filters of the filter set.
     *
     * @return the request's id, for cancelScannerRequest.
     */
    public String requestScannerFilters(String fixId, processor.FiltersProcessor.ScannerFilterCallback callback) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "scannerFilters");
        request.put("fixId", fixId);
        return sendRequest(request, new processor.FiltersProcessor(callback));
    }

    /**
     * Runs the scanner with the chosen filter options (null: none).
     *
     * @return the request's id, for cancelScannerRequest.
     */
    public String requestScannerInstruments(String fixId, String[] filterNames, processor.InstrumentsProcessor.ScannerInstrumentCallback callback) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "scannerInstruments");
        request.put("fixId", fixId);
        request.put("filters", filterNames == null ? "" : String.join(",", filterNames));
        return sendRequest(request, new processor.InstrumentsProcessor(callback));
    }

    /**
     * Asks how probable it is that the contract's price reaches each of the prices by the time (ms
     * since the epoch); the answer goes to the processor in the prices' order.
     */
    public String requestPriceProbabilities(probability.IPriceProbabilityProcessor processor, String conid, long time, List<String> prices) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "priceProbabilities");
        request.put("conid", conid);
        request.put("time", Long.toString(time));
        request.put("prices", String.join(",", prices));
        return sendRequest(request, response -> {
            if (response.data().containsKey("text")) {
                processor.fail(response.data().get("text"));
                return;
            }
            List<probability.PriceProbability> probabilities = new java.util.ArrayList<>();
            for (Map<String, String> row : response.rows()) {
                probabilities.add(new probability.PriceProbability(Double.parseDouble(row.get("price")), Double.parseDouble(row.get("probability"))));
            }
            processor.onProbabilities(probabilities);
        });
    }

    private final Map<String, RecordListener> m_recordCallbacks = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The record kept under the id (Record.getId); null when none is.
     */
    public Record findRecord(String id) {
        return id == null ? null : m_records.get(id);
    }

    /**
     * The callback hears the updates of the record of the id, until unsubscribeRecord.
     */
    public void subscribeRecord(String id, RecordCallback callback, String listenerType) {
        Record record = findRecord(id);
        if (record == null) {
            return;
        }
        RecordListener listener = new RecordListener() {
            @Override
            public void onRecordChanged(Record changed) {
                callback.onRecordChanged(changed);
            }
        };
        RecordListener old = m_recordCallbacks.put(id, listener);
        if (old != null) {
            record.unsubscribe(old, true);
        }
        record.subscribe(listener, false);
    }

    /**
     * The record's listeners changed: it streams again with the fields they ask for.
     */
    public void subscribeRecord(Record record) {
        requestRecords(java.util.Collections.singletonList(record));
    }

    public void unsubscribeRecord(String id) {
        RecordListener listener = m_recordCallbacks.remove(id);
        Record record = findRecord(id);
        if (listener != null && record != null) {
            record.unsubscribe(listener, false);
        }
    }

    /**
     * Places the exit orders of the request (its children); the listener hears the first placed
     * order, or why one was refused.
     */
    public void submitOrder(orders.OrderRequest order, atws.shared.activity.orders.OrderSubmitHelper.Listener listener) {
        atws.shared.activity.orders.OrderSubmitHelper.submitAll(order.childRequests(), listener);
    }

    public void cancelScannerRequest(String id) {
        cancelRequest(id);
    }

    /**
     * Runs a scanner of the instruments on the server; the listener hears the contracts it found,
     * best first, or the server's error.
     *
     * @return the request's id, for cancelScanner.
     */
    public String requestScannerQuotes(marketdata.Instruments instruments, marketdata.ScannerQuotesListener listener) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "scannerQuotes");
        request.put("scanCode", instruments.scanCode());
        request.put("instruments", instruments.instruments());
        return sendRequest(request, response -> {
            Map<String, String> data = response.data();
            if (data.containsKey("text")) {
                listener.onErrors(new String[]{data.get("text")});
                return;
            }
            List<contract.Conid> conids = new ArrayList<>();
            int count = Integer.parseInt(data.getOrDefault("rowCount", "0"));
            for (int i = 0; i < count; i++) {
                conids.add(new contract.Conid(data.get("row." + i + ".CONID")));
            }
            listener.onQuotes(conids);
        });
    }

    /**
     * A scanner's answer that has not come is dropped; null cancels nothing.
     */
    public void cancelScanner(String requestId) {
        if (requestId != null) {
            cancelScannerRequest(requestId);
        }
    }

    /**
     * Stops a subscription; its later updates are dropped.
     */
    public void cancelRequest(String id) {
        RequestRegistry.instance().remove(id);
        Map<String, String> cancel = new LinkedHashMap<>();
        cancel.put("type", "cancel");
        cancel.put("request", id);
        sendQuietly(cancel);
    }

    public AccountFeatures getAccountFeatures() {
        return m_accountFeatures;
    }

    /**
     * The account's features, under the name the contract details' position section asks for them.
     */
    public AccountFeatures allowedFeatures() {
        return getAccountFeatures();
    }

    private volatile boolean m_accountChanging;

    /**
     * The current account is changing: its listeners are being told of the new one.
     */
    public boolean isAccountChangePending() {
        return m_accountChanging;
    }

    public List<Account> accounts() {
        return m_accounts;
    }

    public Account currentAccount() {
        return m_currentAccount;
    }

    /**
     * The session has accounts.
     */
    public boolean hasAccount() {
        return m_accounts != null && !m_accounts.isEmpty();
    }

    /**
     * The session's current account names the screens it shows, by its number.
     */
    public static boolean hasAccountLabel() {
        return instance().currentAccount() != null;
    }

    public static String accountLabel() {
        return hasAccountLabel() ? instance().currentAccount().getAccountId() : null;
    }

    public void setCurrentAccount(Account account) {
        m_currentAccount = account;
        m_accountChanging = true;
        try {
            for (AccountListener listener : m_accountListeners) {
                listener.accountSelected(account);
            }
        } finally {
            m_accountChanging = false;
        }
    }

    /**
     * The account becomes the current one; notify tells the account listeners.
     */
    public void setAccount(Account account, boolean notify) {
        if (notify) {
            setCurrentAccount(account);
        } else {
            m_currentAccount = account;
        }
    }

    /**
     * The session's accounts, loaded once the login has named them.
     */
    public AllocationDataHolder allocatDataHolder() {
        return new AllocationDataHolder(m_accounts);
    }

    /**
     * Whether the account chooser shows, by the session's accounts and allocation groups.
     */
    public AllocationDataHolder allocationSettings() {
        return allocatDataHolder();
    }

    /**
     * The allocation groups' feature: the chooser follows their changes.
     */
    public AppFeatures.Flag allocationFeature() {
        return AppFeatures.allocation;
    }

    public void addListener(AccountListener listener) {
        addAccountListener(listener);
    }

    public void removeListener(AccountListener listener) {
        removeAccountListener(listener);
    }

    public void addAccountListener(AccountListener listener) {
        if (!m_accountListeners.contains(listener)) {
            m_accountListeners.add(listener);
        }
    }

    public void removeAccountListener(AccountListener listener) {
        m_accountListeners.remove(listener);
    }

    public UPortfolio createPortfolio(Account account, UPortfolioType type) {
        return new UPortfolio(account, type);
    }

    /**
     * The portfolio of the current account of the type, one per type until the account changes;
     * null without an account.
     */
    public UPortfolio getPortfolio(UPortfolioType type) {
        if (m_currentAccount == null) {
            return null;
        }
        if (m_portfolioAccount != m_currentAccount) {
            m_portfolios.clear();
            m_portfolioAccount = m_currentAccount;
        }
        return m_portfolios.computeIfAbsent(type, t -> createPortfolio(m_currentAccount, t));
    }

    public String getFarm() {
        return m_serverName;
    }

    public String getServerIp() {
        return m_params == null ? null : m_params.getHost();
    }

    /**
     * The gateway's address when it is not the server's own.
     */
    public String getGatewayIp() {
        return m_params == null ? null : m_params.getHost() + ":" + m_params.getPort();
    }

    public String getServerBuild() {
        return m_serverBuild;
    }

    public String sessionToken() {
        return m_sessionToken;
    }

    @Override
    public void onConnected(Connection connection) {
        m_ready = true;
        if (m_statusListener != null) {
            m_statusListener.onConnected();
        }
    }

    @Override
    public void onMessage(Map<String, String> message) {
        ResponseMessage response = new ResponseMessage(message);
        String id = message.get("id");
        ResponseHandler handler = RequestRegistry.instance().find(id);
        if (handler != null) {
            if (!"true".equals(message.get("stream"))) {
                RequestRegistry.instance().remove(id);
            }
            handler.onResponse(response);
        } else if (m_messageHandler != null) {
            m_messageHandler.onMessage(response);
        } else {
            AppLogger.debug("Message dropped: " + response);
        }
    }

    @Override
    public void onDisconnected(DisconnectError error) {
        m_ready = false;
        m_sessionStartTime = 0;
        if (m_statusListener != null) {
            m_statusListener.onDisconnected(error);
        }
    }

    private void sendQuietly(Map<String, String> message) {
        try {
            if (m_connection.isConnected()) {
                m_connection.send(message);
            }
        } catch (IOException e) {
            AppLogger.warn("Not sent: " + e);
        }
    }

    private static Map<String, String> field(String key, String value) {
        Map<String, String> message = new LinkedHashMap<>();
        message.put(key, value);
        return message;
    }

    /**
     * What a login's answers do to the session.
     */
    private class SessionLogin implements LoginCallbacks {
        @Override
        public void onLoginDetails(LoginDetails details) {
            m_serverName = details.serverName();
            m_serverBuild = details.serverVersion();
            m_sessionId = Integer.toString(details.sessionId());
            m_accountFeatures = new AccountFeatures(details.features());
            m_features = new AppFeatures(featureFlags(details.features()));
            AppFeatures.notifyListeners(ConnectionState.CONNECTED);
            m_serverFeatures = ServerFeatures.parse(details.capabilities());
            ra.BaseCurrency.instance.currency(details.baseCurrency());
            m_accounts = new ArrayList<>();
            for (String id : details.accountList().split(",")) {
                if (StringUtils.isNotEmpty(id)) {
                    m_accounts.add(new Account(id));
                }
            }
            account.AllocationDataHolder.session(details.allocationData());
            UserPersistentStorage.init(m_serverName, atws.shared.app.AppContext.instance().context());
            UarDataManager.instance.reset();
            UarDataManager.instance.init(atws.shared.app.AppContext.instance().context());
            m_sessionStartTime = System.currentTimeMillis();
            ActivityTracker.instance().setAccountType(new AccountType(details.accountType()));
            setCurrentAccount(m_accounts.isEmpty() ? null : m_accounts.get(0));
            AppLogger.log("Logged in to " + m_serverName + " as " + details.userName(), true);
            if (m_statusListener != null) {
                m_statusListener.onLoggedIn();
            }
        }

        @Override
        public void onLoginFailure(LoginFailure failure) {
            AppLogger.log("Login failed: " + failure, true);
            if (m_statusListener != null) {
                m_statusListener.onLoginFailed(failure);
            }
        }

        @Override
        public void switchHost(String host) {
            AppLogger.log("Server sends the session to " + host, true);
            if (m_statusListener != null) {
                m_statusListener.onRedirect(host);
            }
        }

        @Override
        public void onTokenReceived(String token) {
            m_sessionToken = token;
        }

        @Override
        public void onLoginStarted() {
            AppLogger.log("Login started", true);
        }

        @Override
        public void onAccountSelected(String accountId) {
            setCurrentAccount(new Account(accountId));
        }

        @Override
        public void onLoginResponse(ResponseMessage response) {
            AppLogger.debug("Login response " + response);
        }

        @Override
        public void onMobileAuthParams(MobileAuthParams mobileAuthParams) {
            AuthState.challenge(mobileAuthParams.challenge());
        }

        @Override
        public void onMobileAuthMessage(byte[] message, MobileAuthParams.XYZAuthMessageType type) {
            AppLogger.debug("Authenticator message " + type + ", " + message.length + " bytes");
        }

        @Override
        public void onLoginCancelled() {
            AppLogger.log("Login cancelled", true);
        }

        @Override
        public void onChallenge(String challenge) {
            AuthState.challenge(challenge);
        }

        @Override
        public void onSessionData(String firstName, Map<String, String> userLinks, String alternateService, Integer altServerId) {
            AppLogger.debug("Session data of " + firstName + ": " + userLinks.keySet());
        }

        @Override
        public void onLogout() {
            resetSession(false);
        }

        @Override
        public void onSecureResponse(String codeText, byte[] fingerPrintsData, Integer selectedAlgoId, String selectedAlgoText) {
            AppLogger.debug("Secure response " + codeText + " with " + selectedAlgoText);
        }
    }

    /**
     * The app shows the links to its disclosures.
     */
    public static boolean hidesDisclosureLinks() {
        return false;
    }
}
