/*
 * Keeps the app's device-wide persistent state: several small encodable stores, quotes, layouts,
 * stored login data and files in private app directories. The constructor must run once before
 * use, and setInstance publishes the result for the static accessors. Each store is decoded from
 * one string key of a PersistentStorage2 through loadStorage and written back through saveStorage.
 * Many saves run on the shared AppExecutor, so memory changes at once while the write happens
 * later. File helpers resolve every caller-given name inside a fixed subdirectory of the app files
 * dir, so names cannot point outside it.
 */
package atws.shared.persistent;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import atws.shared.app.AppContext;
import atws.shared.app.AppExecutor;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.ConmanConnection;
import atws.shared.ui.PricePanelSettings;
import atws.shared.ui.table.TableLayouts;
import atws.shared.util.UriUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.connection.auth2.EncryptedKey;

import account.AccountType;
import activity.ActivityTracker;
import cache.ContractCacheEntry;
import constants.StorageConstants;
import contract.Conid;
import intro.NewIntroItem;
import intro.NewIntroList;
import login.UserCredentialsForDemoEmail;
import encoding.Decodable;
import encoding.Encodable;
import quotedata.Quote;
import store.StringStore;
import text.StringUtils;
import utils.AppLogger;
import utils.CryptoUtils;
import utils.Base64Utils;
import utils.ErrorReporter;
import utils.TrackedList;

/**
 * Persistent data holder.
 */
public abstract class SharedPersistentStorage extends BasePersistentStorage
        implements ISharedPersistentStorage {
    /**
     * Process-wide singleton; it stays null until setInstance runs, and destroy resets it to null,
     * so static readers such as getLogUploadUrl must allow for null.
     */
    public static SharedPersistentStorage instance;
    public final Context context;
    public final FeatureIntroManager featureIntro;
    public final PersistentStorage2 storage;
    /**
     * Not final because saveQuotes swaps in a freshly sorted copy from the executor thread instead
     * of changing the list in place.
     */
    public TrackedList<Quote> quotes;
    /**
     * Cache keyed by the raw conid string; getContractInfo fills it lazily and clearContractCache
     * empties it.
     */
    public final Map<String, ContractCacheEntry> contractCache;
    public final StringStore messages = new StringStore() {
        @Override
        public StringStore.Mode mode() {
            return StringStore.DEFAULT;
        }
    };
    public final StringStore dialogs = new StringStore() {
        @Override
        public StringStore.Mode mode() {
            return StringStore.DEFAULT;
        }
    };
    public final StringStore preCheckedDialogs = new StringStore() {
        @Override
        public StringStore.Mode mode() {
            return StringStore.DEFAULT;
        }
    };
    public final DataAvailabilityStorage dataAvailability = new DataAvailabilityStorage();
    public final ConmanSslStatusStore conmanSsl = new ConmanSslStatusStore();
    public final MiscUrls miscUrls = new MiscUrls();
    public final DemoUsersPersistentStorage demo = new DemoUsersPersistentStorage();
    public final KnownUsersPersistentStorage knownUsers = new KnownUsersPersistentStorage();
    public final NewIntroList<NewIntroItem> newIntro = new NewIntroList<>();
    /**
     * Index of saved web-app files, mapping each file name to its content type; the bytes live on
     * disk under atws.app.web_app_storage.
     */
    public final StringStore webAppFiles = new StringStore() {
        @Override
        public StringStore.Mode mode() {
            return DEFAULT;
        }
    };
    /**
     * Each NamedStorage or PermanentStorage gets a callback that encodes the store and writes it
     * under its own storage key when the store asks to be saved.
     */
    public final NamedStorage tst = new NamedStorage("TST: ", new Runnable() {
        @Override
        public void run() {
            saveStorage(getTstStorage(SharedPersistentStorage.this), "tst");
        }
    });
    public final NamedStorage stStorage = new NamedStorage(StorageConstants.ST_PREFIX, new Runnable() {
        @Override
        public void run() {
            saveStorage(getStStorage(SharedPersistentStorage.this), "st_storage");
        }
    });
    public final PermanentStorage pstStorage = new PermanentStorage("PST: ", new Runnable() {
        @Override
        public void run() {
            saveStorage(getPstStorage(SharedPersistentStorage.this), "pst_storage");
        }
    });
    public final NamedStorage sstStorage = new NamedStorage("SST: ", new Runnable() {
        @Override
        public void run() {
            saveStorage(getSstStorage(SharedPersistentStorage.this), "sst_storage");
        }
    });

    /**
     * Builds every store from the persisted strings in a fixed order and then applies defaults.
     * The init and default steps rely on the fields set just above them.
     */
    public SharedPersistentStorage(Context ctx) {
        context = ctx;
        quotes = new TrackedList<Quote>();
        contractCache = new HashMap<String, ContractCacheEntry>();
        featureIntro = FeatureIntroManager.getInstance();
        // AppSettings must be initialized first because isNotResetQuotes, applyDefaultSettings and
        // initPstStorage later read AppSettings.instance.
        AppSettings.initialize(ctx);
        storage = new PersistentStorage2("atws.app.persistance.storage", ctx);

        initQuotes();
        initMessages();
        initDialogs();
        // Runs after messages and dialogs are loaded. addDialog and addMessage save their whole
        // store, so calling them before loading would overwrite the stored string with only the
        // new entry before it was read.
        applyNewUserDefaults();
        initPreCheckedDialogs();
        initDataAvailability();
        initConmanSsl();
        initLayouts();
        initMiscUrls();
        initDemo();
        initKnownUsers();
        initWebAppFiles();
        initTstStorage();
        initStStorage();
        initPstStorage();
        initSstStorage();
        applyDefaultSettings();
        initNewIntro();
        initFeatureIntro();
        // Runs last, so every image shared in an earlier run is deleted, and a URI from
        // saveSocialSharedImage stays usable only until the next construction.
        cleanupSocialSharedDir();
    }

    public static void destroy() {
        AppLogger.debug("SharedPersistentStorage.destroy(): " + instance, true);
        instance = null;
    }

    public static File getStorageDir(Context ctx, String name) throws IOException {
        return ensureStorageDir(ctx, name, true);
    }

    /**
     * With create false, the path is returned even when the directory does not exist. Only a
     * failed mkdirs while creating raises IOException.
     */
    public static File ensureStorageDir(Context ctx, String name, boolean create) throws IOException {
        File baseDir = ctx.getFilesDir();
        File outputDir = new File(baseDir, name);
        if (!outputDir.exists() && create && !outputDir.mkdirs()) {
            throw new IOException("unable to create storage dir: " + baseDir.getCanonicalPath());
        }
        return outputDir;
    }
 
    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. With base
     * /files/web, the name "../x" resolves to /files/x and is rejected. A sibling /files/web2/a
     * also fails, because the prefix includes the trailing separator. An empty name resolves to
     * the directory itself and is rejected for the same reason.
     */
    private static File resolveInDir(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String basePath = dir.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
            throw new IOException("file is outside of storage dir: " + name);
        }
        return file;
    }

    /**
     * FileOutputStream truncates an existing file, so saving under the same name replaces its old
     * content. The stream is closed in finally even when write throws.
     */
    public static void writeFile(byte[] data, File outputFile) throws IOException {
        FileOutputStream fis = new FileOutputStream(outputFile);
        try {
            fis.write(data);
            fis.flush();
        } finally {
            fis.close();
        }
    }

    public static SharedPersistentStorage getInstance() {
        return instance;
    }

    public static void setInstance(SharedPersistentStorage instance) {
        AppLogger.debug("SharedPersistentStorage.instance(): " + instance, true);
        SharedPersistentStorage.instance = instance;
    }

    private void resetUserStorage() {
        putStorageValue("", "known_users");
        putStorageValue("", "demo");
    }

    /**
     * Falls back to the built-in URL when no instance exists or when the misc URLs hold no
     * "log_upload" entry.
     */
    public static String getLogUploadUrl() {
        SharedPersistentStorage storage = getInstance();
        String url = storage == null ? getDefaultLogUploadUrl() : storage.miscUrls.get("log_upload");
        if (url == null) {
            url = getDefaultLogUploadUrl();
        }
        return url;
    }

    public static String getDefaultLogUploadUrl() {
        AppSettings settings = AppSettings.instance;
        if (settings != null) {
            settings.isPublicNetwork();
        }
        return "https://logs.example/java/tws/log/loguploadbundle.pl";
    }

    /**
     * These static accessors let the anonymous save callbacks reach the store fields through the
     * outer instance.
     */
    public static NamedStorage getTstStorage(SharedPersistentStorage instance) {
        return instance.tst;
    }

    public static NamedStorage getStStorage(SharedPersistentStorage instance) {
        return instance.stStorage;
    }

    public static PermanentStorage getPstStorage(SharedPersistentStorage instance) {
        return instance.pstStorage;
    }

    public static NamedStorage getSstStorage(SharedPersistentStorage instance) {
        return instance.sstStorage;
    }

    public static MiscUrls getMiscUrlsStorage(SharedPersistentStorage instance) {
        return instance.miscUrls;
    }

    /**
     * Reads in 128-byte chunks into a growing buffer until read returns -1; an empty file yields
     * an empty array.
     */
    public static byte[] readFile(File input) throws IOException {
        // Read data
        try (
                FileInputStream fis = new FileInputStream(input);
                ByteArrayOutputStream baos = new ByteArrayOutputStream()
        ) {
            byte[] buffer = new byte[128];
            int read;
            while ((read = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }

            // Convert to byte array and return
            return baos.toByteArray();
        }
    }

    public static DemoUsersPersistentStorage getDemoStorage(SharedPersistentStorage instance) {
        return instance.demo;
    }

    public static KnownUsersPersistentStorage getKnownUsersStorage(SharedPersistentStorage instance) {
        return instance.knownUsers;
    }

    public static NewIntroList getNewIntroStorage(SharedPersistentStorage instance) {
        return instance.newIntro;
    }

    @Override
    public boolean isNotResetQuotes() {
        return !AppSettings.instance.isResetQuotes();
    }

    /**
     * Replaces the demo user list with zero or one entry, so a null user clears it. The list
     * changes in memory at once, and the encoded store is written later on the executor.
     */
    public void setDemoUser(UserCredentialsForDemoEmail user) {
        final ArrayList<UserCredentialsForDemoEmail> users = new ArrayList<UserCredentialsForDemoEmail>();
        if (user != null) {
            users.add(user);
        }
        demo.setUsers(users);
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveStorage(getDemoStorage(SharedPersistentStorage.this), "demo");
            }
        });
    }

    /**
     * Encodes with the platform default charset, the same charset readWebAppFileText decodes with.
     */
    public void saveTextFile(final String fileName, final String contentType, final String text) {
        saveWebAppFile(fileName, contentType, text.getBytes());
    }

    @Override
    public void saveFeatureIntro() {
        saveStorage(featureIntro, "feature_intro");
    }

    /**
     * Writes the bytes first and updates the index only after the write succeeds. On any
     * IOException, including a name that leaves the directory, the file stays unindexed and the
     * error is only logged.
     */
    public void saveWebAppFile(String fileName, String contentType, byte[] data) {
        try {
            final File outputDir = getStorageDir(context, "atws.app.web_app_storage");
            writeFile(data, resolveInDir(outputDir, fileName));
            webAppFiles.put(fileName, contentType);
            String encoded = webAppFiles.encode();
            storage.putString("web_app_files", encoded);
        } catch (IOException e) {
            AppLogger.error("Error saving file: name=" + fileName + ": " + e, e);
        }
    }

    @Override
    public DataAvailabilityItem findDataAvailability(String realmName, String secType) {
        // Returns null when no user storage exists. A read-only user always gets DEFAULT_ITEM
        // without looking at the stored items.
        IUserPersistentStorage userSettings = UserPersistentStorage.getInstance();
        if (userSettings == null) {
            AppLogger.error("Error: no UserPersistentStorage");
            return null;
        } else if (userSettings.isReadOnly()) {
            return DataAvailabilityItem.DEFAULT_ITEM;
        }

        return dataAvailability.findItem(realmName, secType);
    }

    @Override
    public PermanentStorage getPermanentStorage() {
        return pstStorage;
    }

    public String getDemoValue(String name) {
        return demo.getPasswordForEmail(name);
    }

    /**
     * Updates the matching item or appends a new one, in memory only; saveDataAvailability writes
     * the store.
     */
    @Override
    public void setDataAvailability(final String realmName, final String secType, final boolean allowed) {
        DataAvailabilityItem item = dataAvailability.findItem(realmName, secType);
        if (item != null) {
            item.setAllowed(allowed);
            return;
        }
        dataAvailability.addItem(new DataAvailabilityItem(realmName, secType, allowed));
    }

    /**
     * The text of a saved web-app file, or null when none is saved under the name or it can't be
     * read.
     */
    public String getWebAppFileContent(String fileName) {
        try {
            // Only names in the webAppFiles index are read, so a file on disk with no index entry
            // gives null.
            return webAppFiles.containsKey(fileName) ? readWebAppFileText(fileName) : null;
        } catch (IOException e) {
            AppLogger.error("error reading web app file: " + fileName, e);
            return null;
        }
    }

    @Override
    public void setSecondFactorSmsDialog(int value) {
        storage.putInt("SECOND_FACTOR_SMS_DIALOG", value);
    }

    public final void applyNewUserDefaults() {
        if (BaseTwsPlatform.getUpgradeState() == BaseTwsPlatform.UpgradeState.NEW_USER) {
            addDialog("US_STOCKS_IN_SHARES");

            addMessage("US_STOCKS_IN_SHARES");
        }
    }

    public final void initConmanSsl() {
        loadStorage(conmanSsl, "conman_ssl");
    }

    public final void initDataAvailability() {
        loadStorage(dataAvailability, "data_availability");
    }

    @Override
    public NamedStorage getSstStorageApi() {
        return sstStorage;
    }

    public final void initDemo() {
        loadStorage(demo, "demo");

    }

    public final void initDialogs() {
        loadStorage(dialogs, "dialogs");

    }

    @Override
    public void clearContractCache() {
        contractCache.clear();
    }

    public void initFeatureIntro() {
        loadStorage(featureIntro, "feature_intro");
    }

    @Override
    public String getConmanSslStatus() {
        return conmanSsl.encode();
    }

    @Override
    public void addMessage(String messageId) {
        putMessage(messageId, "");
    }

    public final void initKnownUsers() {
        loadStorage(knownUsers, "known_users");
    }

    @Override
    public boolean hasMessage(String messageId) {
        return messages.containsKey(messageId);
    }

    /**
     * Layouts are reset before loading, so an empty stored string leaves default layouts rather
     * than the ones from a previous load.
     */
    public void initLayouts() {
        TableLayouts.reset();

        String content = storage.getString("layouts");
        if (!StringUtils.isEmpty(content)) {
            TableLayouts.load(content);
        } else {
            AppLogger.debug("'" + "layouts" + "' storage is empty", true);
        }
    }

    /**
     * Retrieves the persisted state of the scrollable price panel.
     */
    @Override
    public PricePanelSettings.State getPricePanelState() {
        // With nothing stored, the panel reads as expanded at position 0.
        boolean isExpanded = storage.getBooleanOrDefault("scrollable_price_panel_expanded", true);
        int recentlyCloseIndex = storage.getIntOrDefault("scrollable_price_panel_position", 0);
        return new PricePanelSettings.State(isExpanded, recentlyCloseIndex);
    }

    @Override
    public NamedStorage getStStorageApi() {
        return stStorage;
    }

    public final void initMessages() {
        loadStorage(messages, "messages");
    }

    @Override
    public void logout() {
        // The debug line records whether the permanent storage reported empty at logout.
        boolean isEmpty = pstStorage.isEmpty();
        if (isEmpty) {
            pstStorage.clear();
        }

        AppLogger.debug("Permanent cleared:" + isEmpty, true);
    }

    /**
     * Apply default settings if there is a need.
     */
    public void applyDefaultSettings() {
        // Sets the trade-button order only when the user has never stored one, so an explicit
        // choice is kept across upgrades.
        if (!AppSettings.instance.contains("TRADE_BUTTON_SELL_BUY")) {
            boolean isSellBuy = BaseTwsPlatform.isSupported("830.a-928");
            AppSettings.instance.setTradeButtonSellBuy(isSellBuy);
        }

        // Fresh installs get this menu option turned on; upgrading users keep their current
        // setting.
        if (BaseTwsPlatform.getUpgradeState() == BaseTwsPlatform.UpgradeState.NEW_USER) {
            AppSettings.instance.setLorvaViaInNavmenu(true);
        }
    }

    public final void initMiscUrls() {
        loadStorage(miscUrls, "miscUrls");
    }

    @Override
    public String getTimeZone() {
        return storage.getString("TIME_ZONE");
    }

    /**
     * An empty or missing string leaves newIntro as constructed.
     */
    public final void initNewIntro() {
        String newIntroStr = storage.getString("NEW_INTRO_STORAGE_ID");
        AppLogger.log("UserPersistentStorage.initNewIntro() content=" + newIntroStr);
        if (!StringUtils.isEmpty(newIntroStr)) {
            newIntro.load(newIntroStr);
        }
    }

    @Override
    public void setTimeZone(String timeZoneId) {
        storage.putString("TIME_ZONE", timeZoneId);
    }

    public final void initPreCheckedDialogs() {
        loadStorage(preCheckedDialogs, "pre_checked_dialogs");
    }

    /**
     * Stores the current state of the scrollable price panel.
     */
    @Override
    public void setPricePanelState(PricePanelSettings.State state) {
        storage.putBoolean("scrollable_price_panel_expanded", state.expanded);
        storage.putInt("scrollable_price_panel_position", state.position);
    }

    @Override
    public void logAvailabilityAccepted() {
        logAvailabilityState("MD Availability delayed data acceptance state:");
    }

    /**
     * Loads the encoded store, then lets pstStorage run its own load, and then migrates a key file
     * from an older on-disk location.
     */
    public final void initPstStorage() {
        loadStorage(pstStorage, "pst_storage");
        pstStorage.load();

        // migrate old storage
        try {
            final String legacyStoragePath = context.getFilesDir().getAbsolutePath() + "/raw_data";
            final File storageFile = new File(legacyStoragePath);
            // Migration runs only when the file exists and pstStorage holds no key yet. When it
            // already holds one, the legacy file is deleted.
            if (storageFile.exists() && pstStorage.isEmpty()) {
                // The raw file bytes are encrypted for the read-only username before storing. An
                // empty file or a missing username is only logged, and the file is left in place.
                byte[] data = readFile(storageFile);

                String username = AppSettings.instance.getReadOnlyUsername();
                if (data != null && data.length > 0 && StringUtils.isNotEmpty(username)) {
                    EncryptedKey key = AppContext.instance().getKeyStore().encryptPstKey(data, username, "");
                    pstStorage.store(key);
                    AppLogger.log(String.format(
                            "SharedPersistentStorage.initPstStorage: successfully migrated \"%s\" into key store.",
                            key
                    ));
                } else {
                    AppLogger.error(String.format(
                            "SharedPersistentStorage.initPstStorage: failed to migrate PST key - %s",
                            StringUtils.isEmpty(username) ? "RO user is missing" : "file exists but data is missing"
                    ));
                }
            } else if (storageFile.exists()) {
                // The file is deleted only when a key is already present; after a successful
                // migration it stays on disk, and the next start deletes it because the storage is
                // then non-empty.
                storageFile.delete();
            }
        } catch (Throwable t) {
            AppLogger.error("SharedPersistentStorage.initPstStorage: failed to migrate PST key due file reading error", t);
        }
    }

    /**
     * Stored quotes are parsed, added and sorted. Clearing first avoids duplicates if this runs
     * more than once.
     */
    public final void initQuotes() {
        quotes.clear();

        String content = storage.getString("quotes");
        if (!StringUtils.isEmpty(content)) {
            List<Quote> list = Quote.parseAll(content);
            quotes.addAll(list);
            quotes.sort();
        } else {
            AppLogger.debug("'" + "quotes" + "' storage is empty", true);
        }
    }

    public final void initSstStorage() {
        loadStorage(sstStorage, "sst_storage");
    }

    public final void initStStorage() {
        loadStorage(stStorage, "st_storage");
    }

    public final void initTstStorage() {
        loadStorage(tst, "tst");
    }
    
    @Override
    public void addDialog(String key) {
        dialogs.put(key, "");

        saveDialogs();
    }

    public final void initWebAppFiles() {
        String str = storage.getString("web_app_files");
        if (StringUtils.isNotEmpty(str)) {
            webAppFiles.decode(str);
        }
    }

    /**
     * Saves quotes in background.
     */
    @Override
    public void saveQuotes(List<Quote> newQuotes, final Runnable onSave) {
        //do a copy of objects!!!
        final TrackedList<Quote> copy = new TrackedList<Quote>();
        for (Quote item : newQuotes) {
            copy.add(new Quote(item));
        }
        copy.sort();

        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The field is swapped on the executor thread, so getQuotes returns the old list
                // until this runs.
                quotes = copy;
                String str = Quote.serialize(quotes);
                // An empty serialization is not written, so the previously stored quotes remain.
                if (StringUtils.isNotEmpty(str)) {
                    storage.putString("quotes", str);
                }
                // onSave runs on the executor thread after the write.
                if (onSave != null) {
                    onSave.run();
                }
            }
        });
    }
    
    @Override
    public void saveMiscUrls(Map urls) {
        // URLs are set in memory at once, so getMiscUrl sees them before the background save
        // finishes.
        miscUrls.setUrls(urls);

        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveStorage(getMiscUrlsStorage(SharedPersistentStorage.this), "miscUrls");
            }
        });
    }

    @Override
    public void setQuotesPageIndex(int quotesPageIndex) {
        AppSettings.instance.setQuotesPageIndex(quotesPageIndex);
    }

    public boolean isNotKnownUser(KnownUsersPersistentStorage.KnownUserEntry userFromTws) {
        return knownUsers.findMatchingUser(userFromTws) == null;
    }

    /**
     * Only supported schemes are checked. The normalized URI path must begin with the web-app
     * storage path, and any failure, including directory creation, gives false.
     */
    public boolean isWebAppUri(Uri uri) {
        if (!UriUtils.isSupportedScheme(uri.getScheme())) {
            return false;
        }

        try {
            final File outputDir = getStorageDir(context, "atws.app.web_app_storage");
            String uriPath = StringUtils.normalizePath(uri.getPath());
            return uriPath.startsWith(outputDir.getPath());
        } catch (Throwable t) {
            AppLogger.error("Failed to detect webapp storage", t);
        }

        return false;
    }

    @Override
    public void saveDataAvailability() {
        saveStorage(dataAvailability, "data_availability");
        logAvailabilityState("MD Availability delayed data acceptance save:");

    }

    @Override
    public int getQuotesPageIndex() {
        return AppSettings.instance.getQuotesPageIndex();
    }

    public void removeNewIntro(List<NewIntroItem> pathsToRemove) {
        newIntro.remove(pathsToRemove);
    }

    /**
     * A missing or empty string leaves the store as constructed. A decode exception is logged, so
     * one corrupt key does not stop the constructor from loading the others.
     */
    public void loadStorage(Decodable decodable, String fileName) {
        String content = storage.getString(fileName);
        if (StringUtils.isNotEmpty(content)) {
            try {
                decodable.decode(content);
            } catch (Exception e) {
                AppLogger.error(String.format("Failed to decode \"%s\"", fileName), e);
            }
        } else {
            AppLogger.debug("'" + fileName + "' storage is empty", true);
        }
    }

    @Override
    public Map getMiscUrlsMap() {
        return miscUrls.getUrls();
    }

    public String getWebAppImageUrl(String fileName) {
        try {
            File outputDir = getStorageDir(context, "atws.app.web_app_storage");
            File imageFile = resolveInDir(outputDir, fileName);
            if (imageFile.exists()) {
                return "file://" + imageFile.getAbsolutePath();
            }
        } catch (IOException e) {
            AppLogger.error("error loading image: " + e, e);
        }

        return null;
    }

    @Override
    public void updateConmanSslStatus(long accountId, String host, ConmanConnection.SslStatus status) {
        conmanSsl.updateStatus(accountId, host, status);
        saveConmanSsl();
    }

    /**
     * Joins each item's description with commas, or logs "empty" when there are none.
     */
    public final void logAvailabilityState(String action) {
        StringBuilder availability = new StringBuilder();
        for (DataAvailabilityItem item : dataAvailability.getItems()) {
            if (availability.length() > 0) {
                availability.append(",");
            }
            availability.append(item.describe());
        }
        AppLogger.debug(action + (availability.length() > 0 ? availability.toString() : "empty"), true);
    }

    @Override
    public int getSecondFactorSmsDialog() {
        return storage.getInt("SECOND_FACTOR_SMS_DIALOG");
    }

    @Override
    public PersistentStorage2 getStorage() {
        return storage;
    }

    @Override
    public NamedStorage getTstStorageApi() {
        return tst;
    }

    @Override
    public boolean isReadOnlyUsernameSet() {
        return StringUtils.isNotEmpty(AppSettings.instance.getReadOnlyUsername());
    }

    @Override
    public ConmanSslStatusStore.ConmanSslStatusEntry getConmanSslEntry(String host) {
        return conmanSsl.findEntry(host);
    }

    public String getMiscUrl(String name) {
        return miscUrls.get(name);
    }

    /**
     * When saveUser reports a change, the list is reduced to its first user and persisted through
     * setDemoUser.
     */
    public void refreshDemoUser(UserCredentialsForDemoEmail user) {
        boolean updated = demo.saveUser(user);
        if (updated) {
            setDemoUser(getFirstDemoUser());
        }
    }

    public String getMiscUrlsDefault() {
        return miscUrls.getDefaults();
    }

    @Override
    public void saveMessages() {
        saveStorage(messages, "messages");
    }

    public String getMiscUrlsCurrent() {
        return miscUrls.getCurrent();
    }

    /**
     * Throws IOException when the image is missing or the name resolves outside the cache
     * directory.
     */
    public byte[] readCachedImage(String imageName) throws IOException {
        File outputDir = getStorageDir(context, "cached_image_storage");
        return readFile(resolveInDir(outputDir, imageName));
    }

    @Override
    public void clearResetQuotes() {
        AppSettings.instance.setResetQuotes(false);
    }

    /**
     * Decodes with the platform default charset, the same charset saveTextFile encodes with.
     */
    public String readWebAppFileText(String fileName) throws IOException {
        File outputDir = getStorageDir(context, "atws.app.web_app_storage");
        byte[] contentData = readFile(resolveInDir(outputDir, fileName));
        return new String(contentData);
    }

    /**
     * Empties all three dialog and message stores and persists them synchronously, then resets the
     * current account type if one is tracked. Any exception goes to ErrorReporter rather than the
     * caller.
     */
    public void resetAll() {
        try {
            messages.clear();
            dialogs.clear();
            preCheckedDialogs.clear();
            saveMessages();
            saveDialogs();
            savePreCheckedDialogs();

            AccountType current = ActivityTracker.getCurrent();
            if (current != null) {
                current.reset();
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * The user is added in memory at once, and the encoded store is written later on the executor.
     */
    public void addKnownUser(final KnownUsersPersistentStorage.KnownUserEntry userFromTws) {
        knownUsers.addUser(userFromTws);
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveStorage(getKnownUsersStorage(SharedPersistentStorage.this), "known_users");
            }
        });
    }

    public void saveConmanSsl() {
        saveStorage(conmanSsl, "conman_ssl");
    }

    @Override
    public ContractCacheEntry getContractInfo(String conid) {
        // Null or empty conids give null. Any other conid always gets an entry, created from its
        // parsed type and symbol on first request and reused after that.
        if (StringUtils.isEmpty(conid)) {
            return null;
        }

        ContractCacheEntry entry = contractCache.get(conid);
        if (entry == null) {
            int type = Conid.getType(conid);
            String symbol = Conid.getSymbol(conid);
            entry = new ContractCacheEntry(new Conid(type, symbol));
            contractCache.put(conid, entry);
        }

        return entry;
    }

    /**
     * Entries are cleared in memory at once, while the empty strings are written later by
     * resetUserStorage on the executor.
     */
    public void resetUserData() {
        knownUsers.getEntries().clear();
        demo.getEntries().clear();
        AppExecutor.getInstance().execute(this::resetUserStorage);
    }

    public Uri saveSocialSharedImage(String base64image) {
        try {
            // Accepts either bare base64 or a data URI. For "data:image/jpeg;base64,AAAA" the
            // header gives extension ".jpeg" and the data "AAAA"; without a comma the extension
            // stays ".png".
            final String[] splitBase64 = base64image.split(",", 2);

            String fileExtension = ".png";
            String base64data;
            if (splitBase64.length == 2) {
                base64data = splitBase64[1];
                String fileType = splitBase64[0];
                // A header with no ";" makes substring throw; the catch below then logs the error
                // and returns null.
                fileExtension = "." + fileType.substring(fileType.indexOf("/") + 1, fileType.indexOf(";"));
            } else {
                base64data = splitBase64[0];
            }

            byte[] bytes = Base64Utils.decode(base64data.getBytes());

            File outputDir = getStorageDir(context, "atws.app.social_shared");
            // The name is the current time in milliseconds, so two saves in the same millisecond
            // write to one file.
            String fileName = System.currentTimeMillis() + fileExtension;

            final File outputFile = new File(outputDir, fileName);
            writeFile(bytes, outputFile);

            // The file is exposed through the "atws.fileprovider" authority, so other apps can
            // read it without direct file access.
            return FileProvider.getUriForFile(context, "atws.fileprovider", outputFile);
        } catch (Exception e) {
            AppLogger.error("SharedPersistentStorage.saveDataIntoSocialSharedStorage can't save file", e);
        }

        return null;
    }

    @Override
    public void saveLayouts() {
        // An empty layout string is not written, so the previously stored layouts remain.
        String layouts = TableLayouts.instance().toStorageString();
        if (StringUtils.isNotEmpty(layouts)) {
            storage.putString("layouts", layouts);
        }
    }

    @Override
    public boolean hasDialog(String messageId) {
        return dialogs.containsKey(messageId);
    }

    /**
     * getStorageDir has already created the directory, so it is emptied and then removed by
     * deleteFilesRecursively, and mkdir creates it again empty.
     */
    public void cleanupSocialSharedDir() {
        try {
            File outputDir = getStorageDir(context, "atws.app.social_shared");
            if (outputDir.exists()) {
                deleteFilesRecursively(outputDir);
            }
            outputDir.mkdir();
        } catch (Exception e) {
            AppLogger.error("SharedPersistentStorage.cleanupSocialSharedStorage can't cleanup directory", e);
        }
    }

    /**
     * The id is resolved inside the cache directory; an existing image with the same id is
     * overwritten.
     */
    public void cacheImage(String id, byte[] imageData) throws IOException {
        File outputDir = getStorageDir(context, "cached_image_storage");
        writeFile(imageData, resolveInDir(outputDir, id));
    }

    @Override
    public String getMessage(String messageId) {
        return (String) messages.get(messageId);
    }

    /**
     * A null host, an unknown host or a status that is not accepted gives false.
     */
    public boolean isConmanSslAccepted(String host) {
        if (host == null) {
            return false;
        }

        ConmanSslStatusStore.ConmanSslStatusEntry entry = conmanSsl.findEntry(host);
        return entry != null && entry.getStatus().isAccepted();
    }

    /**
     * Items are set in memory at once. The list is encoded when the executor task runs, so the
     * write reflects the state at that moment.
     */
    public void saveNewIntro(List<NewIntroItem> newIntroItems) {
        newIntro.set(newIntroItems);
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String newIntroData = getNewIntroStorage(SharedPersistentStorage.this).encode();
                AppLogger.log("Saving saveNewIntro: " + newIntroData);
                storage.putString("NEW_INTRO_STORAGE_ID", newIntroData);
            }
        });
    }

    /**
     * When quotes are unchanged, onSave runs at once on the caller's thread; otherwise it runs
     * after the background write in saveQuotes.
     */
    @Override
    public void saveQuotesIfChanged(Runnable onSave) {
        // Replaces quotes only if orders changed.
        if (quotes.isModified()) {
            saveQuotes(quotes, onSave);
        } else if (onSave != null) {
            onSave.run();
        }
    }

    @Override
    public boolean isDataAvailabilityAllowed(String exchange, String secType) {
        final DataAvailabilityItem item = findDataAvailability(exchange, secType);
        // A missing item, including the null from findDataAvailability when no user storage
        // exists, counts as not allowed.
        return item != null ? item.isAllowed() : false;
    }

    public void clearConmanSsl() {
        conmanSsl.clearEntries();
        saveConmanSsl();
    }

    public void savePreCheckedDialogs() {
        saveStorage(preCheckedDialogs, "pre_checked_dialogs");
    }

    @Override
    public List<Quote> getQuotes() {
        return quotes;
    }

    /**
     * Children are deleted before their parent because a directory must be empty to delete.
     * listFiles gives null for a plain file, which ends the recursion.
     */
    public final void deleteFilesRecursively(File file) {
        final File[] files = file.listFiles();
        if (files != null) {
            for (File nestedFile : files) {
                deleteFilesRecursively(nestedFile);
            }
        }
        try {
            file.delete();
        } catch(Exception e) {
            AppLogger.warn("SharedPersistentStorage.deleteFilesRecursively can't delete file: " + file +
                    ". Cause: " + e.getMessage());
        }
    }

    public void putStorageValue(String content, String fileName) {
        storage.putString(fileName, content);
    }

    /**
     * Returns false when the file was not deleted, for example when it does not exist.
     */
    public boolean deleteCachedImage(String id) throws IOException {
        File outputDir = getStorageDir(context, "cached_image_storage");
        return resolveInDir(outputDir, id).delete();
    }

    /**
     * Writes synchronously on the calling thread. Callers that need background saving wrap this in
     * an executor task.
     */
    public void saveStorage(Encodable storage, String fileName) {
        putStorageValue(storage.encode(), fileName);
    }

    /**
     * Runs logout, then clears the read-only username and disables read-only login.
     */
    @Override
    public void resetUser() {
        logout();
        AppSettings.instance.setReadOnlyUsername(null);
        AppSettings.instance.setEnableReadOnlyLogin(false);
    }

    public boolean deleteCachedVideo(String id) throws IOException {
        File outputDir = getStorageDir(context, "cached_video_storage");
        return resolveInDir(outputDir, id).delete();
    }

    public void saveDialogs() {
        saveStorage(dialogs, "dialogs");
    }

    @Override
    public void putMessage(String messageId, String messageGuid) {
        messages.put(messageId, messageGuid);
        saveMessages();
    }

    /**
     * Gives null when StringUtils.isEmpty reports the list empty; otherwise it gives the first
     * user.
     */
    public UserCredentialsForDemoEmail getFirstDemoUser() {
        final List<UserCredentialsForDemoEmail> users = demo.getUsers();
        return StringUtils.isEmpty(users) ? null : users.get(0);
    }

    public void cacheVideo(String id, byte[] imageData) throws IOException {
        File outputDir = getStorageDir(context, "cached_video_storage");
        writeFile(imageData, resolveInDir(outputDir, id));
    }

    /**
     * The login kept to log in again, encrypted, or null.
     */
    public StoredLogin getStoredLogin() {
        String stored = storage.getString("stored_login");
        try {
            // The stored string is decrypted and then decoded. Any failure in either step is
            // logged and gives null, the same as when nothing is stored.
            return StringUtils.isEmpty(stored) ? null : StoredLogin.decode(CryptoUtils.decrypt(stored));
        } catch (Exception e) {
            AppLogger.error("Stored login unreadable", e);
            return null;
        }
    }

    public void saveStoredLogin(StoredLogin login) {
        try {
            // On an encryption failure nothing is written, so the old stored login, if any,
            // remains.
            storage.putString("stored_login", CryptoUtils.encrypt(login.encode()));
        } catch (Exception e) {
            AppLogger.error("Stored login not saved", e);
        }
    }

    public boolean isSessionSaved() {
        // Checks only that the key exists, so an unreadable stored login still counts as saved
        // while getStoredLogin returns null.
        return storage.contains("stored_login");
    }

    @Override
    public boolean isDemoEnabled() {
        return false;
    }
}
