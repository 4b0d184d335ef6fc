/*
 * Keeps one user's settings in a PersistentStorage2 whose name comes from the gateway host key,
 * and serves them through IUserPersistentStorage. The static init creates the single instance. Its
 * constructor loads quote pages, the last read bulletin, table layouts, messages, intro items,
 * search filters, detail sections, chain settings and ribbon metrics into fields, and get,
 * getInstance and getOrThrow hand that instance out until reset drops it. Most accessors read or
 * write one key directly, often with a default for an unset key. Quote pages, detail sections and
 * intro items are encoded and written on AppExecutor's thread. saveQuotePages also passes changed
 * or removed watchlists and scanners to WatchlistToCcpStorageMgr and keeps a quotes_dirty
 * timestamp that isQuotesDirty reads back.
 */
package atws.shared.persistent;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import atws.activity.account.PortfolioRibbonData;
import atws.activity.exercise.OptionFilter;
import atws.shared.activity.quotes.QuotePageType;
import atws.shared.app.AppExecutor;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.CounterMgr;
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;
import atws.shared.ui.table.ItemFilter;
import atws.shared.ui.table.TableLayouts;
import atws.shared.util.BaseUIUtil;

import bulletins.Bulletin;

import ccpcloud.CloudPage;

import config.QuotePageLimits;

import cache.ContractCacheEntry;

import contract.Conid;
import search.SearchSections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import intro.NewIntroItem;
import intro.NewIntroList;

import org.json.JSONException;
import org.json.JSONObject;

import control.AppContext;

import prefs.NavItem;
import quotedata.QuotePage;
import store.StringStore;

import ribbon.RibbonMetrics;
import ribbon.RibbonMetricsSerializer;

import text.StringUtils;

import trades.TradeSortMethod;

import utils.AppLogger;
import utils.Environment;
import utils.FeaturesHelper;
import utils.TrackedList;

/**
 * Instances differ only by the gateway host key given to the constructor; the static instance
 * field holds the one that get, getInstance and getOrThrow return.
 */
public class UserPersistentStorage extends BasePersistentStorage implements IUserPersistentStorage {

    /**
     * Thrown by getOrThrow when no instance exists; it extends Exception, so callers receive a
     * checked exception their signatures never declare.
     */
    public static class NoUserPersistentStorageException extends Exception {
    }

    /**
     * Set by init and cleared by reset; null before init, after reset, and after init with an
     * empty gateway name.
     */
    public static UserPersistentStorage instance;

    /**
     * Names of keys grouped as device-local state, among them the bulletin, time zone, last
     * activity, layouts and GCM registration keys.
     */
    public static Set<String> LOCAL_KEYS = new HashSet<>(Arrays.asList(new String[]{"initialized", "BULLETINS",
            "LAST_READ_BULLETIN_ID", "TIME_ZONE", "LAST_ACTIVE_ACTIVITY", "layouts", "gcm_registration_id",
            "gcm_registration_version", "save_watchlist_to_cloud"}));
    /**
     * Names of keys that carry the quote page list, its selected index, the previously imported
     * page names and the two cloud migration flags.
     */
    public static Set<String> QUOTE_KEYS = new HashSet<>(Arrays.asList(new String[]{"quote_page_index", "quotes",
            "prev_imported_pages", "ccp_cloud_migrate_done", "ccp_scanners_cloud_migrate_done"}));

    public Bulletin lastReadBulletin;
    public List<SearchSections> searchFilters;
    /**
     * Replaced as a whole on the executor thread when saveQuotePages finishes; the list's modified
     * flag and each page's changed flag decide whether saveQuotePagesIfNeeded saves.
     */
    public TrackedList<QuotePage> quotePages = new TrackedList<>();
    /**
     * Cache keyed by the raw conid string, filled lazily by getConidInfo and emptied by
     * clearCaches.
     */
    public final Map<String, ContractCacheEntry> conidCache = new HashMap<>();
    public final NewIntroList<NewIntroItem> fyiIntro = new NewIntroList<>();
    public final CdSections cdSections = new CdSections();
    /**
     * Differs from navExpansions only by reporting MESSAGE mode to StringStore; each store is
     * decoded from and encoded to a single setting string.
     */
    public final StringStore messages = new StringStore() {
        @Override
        public StringStore.Mode mode() {
            return StringStore.Mode.MESSAGE;
        }
    };
    public final StringStore navExpansions = new StringStore();
    public ChainSettingsStorage chainSettings = new ChainSettingsStorage();
    /**
     * Backing store for every key; it is assigned first in the constructor because each init step
     * reads it.
     */
    public final PersistentStorage2 settings;

    /**
     * Load order matters: settings must exist before any init step, and initMessages runs before
     * initNewUserMessages so the new-user entry is added to the decoded store and then saved along
     * with it.
     */
    public UserPersistentStorage(String gatewayHostKey, Context context) {
        this.settings = new PersistentStorage2(storageName(gatewayHostKey), context);

        initQuotePages();
        initLastReadBulletin();
        AppLogger.log("User persistent init!", true);
        initLayouts();
        initMessages();
        initNewUserMessages();
        initNavExpansions();
        initFYIIntro();
        initSearchFilter();
        initCdSections();
        initChainsSettings();
        initShowAllOrdersToFilledAndCancelled();
        initPortfolioRibbonData();
    }

    /**
     * Resets the shared TableLayouts before loading, so when this storage holds no layouts the
     * tables start from their reset state rather than keeping layouts loaded earlier in the
     * process.
     */
    public void initLayouts() {
        TableLayouts.reset();
        String layouts = settings.getString("layouts");
        if (!StringUtils.isEmpty(layouts)) {
            TableLayouts.load(layouts);
        }
    }

    /**
     * When SEARCH_FILTER was never written, getSearchFilterStorage supplies the encoded default
     * sections, so searchFilters is always parsed from some storage string.
     */
    public final void initSearchFilter() {
        String filterStorageId = getSearchFilterStorage();
        AppLogger.debug("UserPersistentStorage.initSearchFilter() content=" + filterStorageId);
        searchFilters = SearchSections.fromStorageString(filterStorageId);
    }

    private void initChainsSettings() {
        chainSettings.loadSettings(getSettings());
    }

    /**
     * The intro list keeps its initial contents when the key is empty; saveFyiIntro writes back to
     * the same key.
     */
    public final void initFYIIntro() {
        String fyIIntroStorageId = this.settings.getString("FYI_INTRO_STORAGE_ID_2");
        AppLogger.debug("UserPersistentStorage.initFYIIntro() content=" + fyIIntroStorageId);
        if (!StringUtils.isEmpty(fyIIntroStorageId)) {
            fyiIntro.load(fyIIntroStorageId);
        }
    }

    public final void initCdSections() {
        String orderedCdSections = settings.getString("ORDERED_CD_SECTIONS");
        if (!StringUtils.isEmpty(orderedCdSections)) {
            cdSections.load(orderedCdSections);
        }
    }

    /**
     * Decoded only when something is stored, so an empty key leaves the messages store as
     * constructed.
     */
    public final void initMessages() {
        String messageStore = settings.getString("messages");
        if (StringUtils.isNotEmpty(messageStore)) {
            messages.decode(messageStore);
        }
    }

    public final void initNavExpansions() {
        String navExpansionsStorage = settings.getString("nav_expansions");
        if (StringUtils.isNotEmpty(navExpansionsStorage)) {
            navExpansions.decode(navExpansionsStorage);
        }
    }

    /**
     * quotePages is cleared first, so a key with no pages leaves the list empty rather than
     * holding pages from an earlier load.
     */
    public final void initQuotePages() {
        quotePages.clear();
        String content = settings.getString("quotes");
        AppLogger.debug("UserPersistentStorage.initQuotePages() content=" + content);
        if (!StringUtils.isEmpty(content)) {
            List<QuotePage> pages = QuotePage.fromStorageString(content);
            AppLogger.log("UserPersistentStorage.initQuotePages:pages=" + pages, true);
            if (pages != null) {
                int configuredMaxQuotePages = QuotePageLimits.maxPages;
                // Keeps only the first QuotePageLimits.maxPages pages; for example 12 stored pages
                // with a limit of 10 keep pages 1 to 10 and drop the last two.
                if (pages.size()  >  configuredMaxQuotePages) {
                    pages = pages.subList(0, configuredMaxQuotePages);
                }
                quotePages.addAll(pages);
            }
            // Marks the freshly loaded list unmodified, so saveQuotePagesIfNeeded does not save
            // again right after loading.
            quotePages.clearModified();
        } else {
            AppLogger.log("UserPersistentStorage.initQuotePages:no pages", true);
        }
    }

    /**
     * A Bulletin is created from the stored id whether or not one was stored, so lastReadBulletin
     * is set after construction.
     */
    public final void initLastReadBulletin() {
        String lbulletinID = settings.getString("LAST_READ_BULLETIN_ID");
        lastReadBulletin = new Bulletin(lbulletinID);
    }

    /**
     * Only when the platform reports NEW_USER: puts an empty-valued US_STOCKS_IN_SHARES entry and
     * writes the messages at once.
     */
    public final void initNewUserMessages() {
        if (BaseTwsPlatform.getUpgradeState() == BaseTwsPlatform.UpgradeState.NEW_USER) {
            messages.put("US_STOCKS_IN_SHARES", "");
            saveMessages();
        }
    }

    /**
     * Writes the default ribbon layout only when none is stored, so a layout the user already
     * arranged is kept.
     */
    public final void initPortfolioRibbonData() {
        if (getRibbonMetrics("PORTFOLIO_RIBBON_DYNAMIC_METRICS_ORDER_AND_VISIBILITY") == null) {
            resetPortfolioRibbonMetrics();
        }
    }

    public static UserPersistentStorage getInstance() {
        return instance;
    }

    /**
     * Works on copies: each page is copied, and only the copies have their changed flags cleared.
     * Watchlists in the current quotePages that the copy lacks and that are not predefined, and
     * scanners it lacks, are passed for cloud deletion; changed cloud-backed watchlists and
     * scanners in the copy are passed for saving. The rest runs on AppExecutor's thread, ending
     * with onSaved there.
     */
    public void saveQuotePages(final List<QuotePage> items, boolean saveOnUpgrade, final Runnable onSaved) {
        AppLogger.debug("  UserPersistentStorage.saveQuotePages(saveOnUpgrade=" + saveOnUpgrade + ")... items=" + items);
        final TrackedList<QuotePage> pagesCopy = new TrackedList<>();
        for (QuotePage page : items) {
            pagesCopy.add(new QuotePage(page));
        }
        AppLogger.debug("   pagesCopy=" + pagesCopy);
        // Compares against quotePages as it stands before this save, so a page the caller removed
        // from items shows up here as missing.
        List<CloudPage> missedPortfolios = BaseUIUtil.filter(quotePages, new ItemFilter<CloudPage>() {
            @Override
            public boolean accept(CloudPage page) {
                return (page.type() == QuotePageType.WATCHLIST && !pagesCopy.contains(page) && !page.isPredefined());
            }
        });
        List<CloudPage> missedScanners = BaseUIUtil.filter(quotePages,
                new ItemFilter<CloudPage>() {
            @Override
            public boolean accept(CloudPage page) {
                return (page.type() == QuotePageType.SCANNER && !pagesCopy.contains(page));
            }
        });
        final List<CloudPage> items2 = new ArrayList<>();
        final List<CloudPage> scanners = new ArrayList<>();
        // Only pages that are both changed and cloud-backed go to the cloud; a changed page that
        // is not cloud-backed is only written to the quotes key.
        for (QuotePage page : pagesCopy) {
            if (page.isChanged() && page.isCloudBacked()) {
                page.resetChanged();
                QuotePageType type = page.type();
                if (type == QuotePageType.WATCHLIST)
                    items2.add(page);
                else if (type == QuotePageType.SCANNER)
                    scanners.add(page);
            }
        }
        // The copy starts unmodified, so once it becomes quotePages, saveQuotePagesIfNeeded sees
        // nothing pending until pages change again.
        pagesCopy.clearModified();
        WatchlistToCcpStorageMgr.saveWatchlists(items2, saveOnUpgrade);
        WatchlistToCcpStorageMgr.saveScanners(scanners);
        WatchlistToCcpStorageMgr.deleteWatchlists(missedPortfolios);
        WatchlistToCcpStorageMgr.deleteScanners(missedScanners);
        AppExecutor.getInstance().execute(new Runnable() {
            public void run() {
                String toWrite = QuotePage.toStorageString(pagesCopy);
                AppLogger.debug("    saveQuotePages().run() toWrite=" + toWrite);
                // Runs before the quotes key is overwritten, so updateQuotesDirty compares the new
                // string with the one previously stored.
                updateQuotesDirty(toWrite, pagesCopy);
                settings.putString("quotes", toWrite);
                updateWatchlistChangeTimestamp();
                quotePages = pagesCopy;
                if (onSaved != null) {
                    onSaved.run();
                }
            }

        });
    }

    /**
     * Clears the mark when every page is default. Otherwise an existing mark is refreshed to the
     * current time, and a missing mark is set only when toWrite differs from the stored quotes
     * string; for example, not dirty and an identical string leaves the mark unset.
     */
    public final void updateQuotesDirty(String toWrite, List<QuotePage> pagesCopy) {
        if (allPagesDefault(pagesCopy)) {
            clearQuotesDirty();
        } else {
            boolean dirty = isQuotesDirty(false);
            if (!dirty) {
                if (!StringUtils.areEqual(toWrite, this.settings.getString("quotes"))) {
                    markQuotesDirty();
                }
            } else {
                markQuotesDirty();
            }
        }
    }

    /**
     * Same object as getInstance but typed as the interface; returns null when no storage is
     * initialized.
     */
    public static IUserPersistentStorage get() {
        return instance;
    }

    /**
     * Never returns null: getOrThrow throws the undeclared NoUserPersistentStorageException
     * instead.
     */
    public static IUserPersistentStorage requireStorage() {
        return getOrThrow();
    }

    /**
     * An empty gateway name resets instead of creating storage, and a second init replaces the
     * existing instance after logging an error. Both branches then copy the stored time zone to
     * shared storage if it is missing, set simplified order entry for a new user, and refresh
     * FeaturesHelper.
     */
    public static void init(String gatewayName, Context context) {
        if (StringUtils.isNotEmpty(gatewayName)) {
            if (instance != null) {
                AppLogger.error("User persistent storage is already initialized!");
            }
            instance = new UserPersistentStorage(gatewayName, context);
            AppLogger.log("SharedPersistentStorage.init(): " + instance, true);
        } else {
            reset();
        }
        initTimeZone();
        IUserPersistentStorage userSettings = get();
        if (instance != null) {
            // isNewUser stays true until markUserNotNew, so simplified order entry is switched on
            // again at every init until then.
            if (instance.isNewUser()) {
                if (Environment.instance().isVerboseLogging()) {
                    AppLogger.log("UserPersistentStorage.init: new user, forced \"Order Entry Simplified view to ON\"", true);
                }
                instance.setSimplifiedOrderEntryMode(true);
            } else {
                if (Environment.instance().isVerboseLogging()) {
                    AppLogger.log(String.format("UserPersistentStorage.init: \"%s\"", (userSettings.isSimplifiedOrderEntryMode() ? "Order Entry Simplified view" : "Order Entry Complex View")), true);
                }
            }
        }
        FeaturesHelper.refresh();
    }

    /**
     * Copies this user's TIME_ZONE into shared storage only when the shared value is empty and an
     * instance exists; a shared time zone that is already set is never overwritten here.
     */
    public static void initTimeZone() {
        ISharedPersistentStorage sharedStorage = SharedPersistentStorage.getInstance();
        if (StringUtils.isEmpty(sharedStorage.getTimeZone()) && instance != null) {
            String sTimeZone = instance.settings.getString("TIME_ZONE");
            sharedStorage.setTimeZone(sTimeZone);
        }
    }

    /**
     * Clears CounterMgr along with dropping the instance.
     */
    public static void reset() {
        AppLogger.log("User persistent storage reset! " + instance, true);
        CounterMgr.clear();
        instance = null;
    }

    public static UserPersistentStorage getOrThrow() {
        // The field is read once into a local so the null check and the return see the same value.
        UserPersistentStorage storage = instance;
        if (storage == null) {
            // the checked exception is thrown without being declared
            throw UserPersistentStorage.<RuntimeException>sneakyThrow(new NoUserPersistentStorageException());
        }
        return storage;
    }

    /**
     * T is inferred as RuntimeException at the call site and the unchecked cast is erased, so the
     * original checked throwable propagates unchanged; the RuntimeException return type only lets
     * callers write throw in front of the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * For example, key gw1 gives atws.app.persistance.storage.gw1, so each gateway host key gets
     * its own store.
     */
    public static String storageName(String gatewayHostKey) {
        return "atws.app.persistance.storage." + gatewayHostKey;
    }

    /**
     * Falls back to the defaults only for null; an empty stored string is returned as is.
     */
    @Override
    public String getSearchFilterStorage() {
        String filterStorageId = this.settings.getString("SEARCH_FILTER");
        if (filterStorageId == null) {
            filterStorageId = SearchSections.toStorageString(SearchSections.defaultSections());
        }
        return filterStorageId;
    }

    @Override
    public LinkedHashSet<String> getCdSections() {
        return cdSections.getSections();
    }

    /**
     * Encodes and writes on AppExecutor's thread, so the key may change after this method returns.
     */
    @Override
    public void saveCdSections() {
        AppExecutor.getInstance().execute(new Runnable() {
            public void run() {
                String cdSectionsStore = cdSections.toStorageString();
                settings.putString("ORDERED_CD_SECTIONS", cdSectionsStore);
            }
        });
    }

    @Override
    public Map<CdSection, Boolean> getCdSectionStates() {
        return cdSections.getStates();
    }

    /**
     * Updates the states and then saves them; setCdSections and setSecondaryCdSections only change
     * memory and need a later saveCdSections to persist.
     */
    @Override
    public void setCdSectionStates(Map<CdSection, Boolean> sections) {
        cdSections.setStates(sections);
        saveCdSections();
    }

    /**
     * One key per target environment, formed by appending targetEnv to CD4_WEB_SECTIONS;
     * setCd4WebSections uses the same scheme.
     */
    public String getCd4WebSections(String targetEnv) {
        return this.settings.getString("CD4_WEB_SECTIONS" + targetEnv);
    }

    @Override
    public void setCd4WebSections(String newTarget, String newStorage) {
        this.settings.putString("CD4_WEB_SECTIONS" + newTarget, newStorage);
    }

    @Override
    public void setCdSections(LinkedHashSet<String> sections) {
        cdSections.setSections(sections);
    }

    @Override
    public void setSecondaryCdSections(LinkedHashSet<String> sections) {
        cdSections.setSecondarySections(sections);
    }

    /**
     * hasKey rejects null or empty keys, so removeKey does nothing for them.
     */
    public void removeKey(String key) {
        if (hasKey(key)) {
            this.settings.remove(key);
        }
    }

    public boolean hasKey(String key) {
        return StringUtils.isNotEmpty(key) && this.settings.contains(key);
    }

    /**
     * Returns 10 days when the user never chose a value.
     */
    @Override
    public int getOptionExerciseExpiringInDays() {
        return this.settings.getIntOrDefault("OPTION_EXERCISE_EXPIRING_IN_DAYS", 10);
    }

    /**
     * Read-once value: returns the stored index and removes it, so the next call returns -1 until
     * an index is stored again.
     */
    @Override
    public int takeOptionExerciseSelectedFilterIndex() {
        int filterIndex = -1;
        if (this.settings.contains("OPTION_EXERCISE_SELECTED_FILTER_INDEX")) {
            filterIndex = this.settings.getInt("OPTION_EXERCISE_SELECTED_FILTER_INDEX");
            this.settings.remove("OPTION_EXERCISE_SELECTED_FILTER_INDEX");
        }
        return filterIndex;
    }

    @Override
    public String getOptionExerciseSelectedFilterId() {
        return this.settings.getStringOrDefault("OPTION_EXERCISE_SELECTED_FILTER_ID", OptionFilter.Companion.getDefault().getId());
    }

    @Override
    public void setOptionExerciseSelectedFilterId(String filter) {
        this.settings.putString("OPTION_EXERCISE_SELECTED_FILTER_ID", filter);
    }

    /**
     * Stored inverted as HIDE_EXCHANGE_CODES, so an unset key means codes are shown.
     */
    @Override
    public void setShowExchangeCodes(boolean val) {
        this.settings.putBoolean("HIDE_EXCHANGE_CODES", !val);
    }

    /**
     * Also requires the app config to allow exchange codes; when it does not, the result is false
     * whatever the user chose.
     */
    @Override
    public boolean isShowExchangeCodes() {
        return AppContext.instance().config().allowsExchangeCodes() && !this.settings.getBooleanOrDefault("HIDE_EXCHANGE_CODES", false);
    }

    @Override
    public void setUnderlyingTabSelected(boolean val) {
        this.settings.putBoolean("CD4_MKT_DATA_PANEL_UNDER_LYING_TAB_SELECTED", val);
    }

    @Override
    public boolean isUnderlyingTabSelected() {
        return this.settings.getBooleanOrDefault("CD4_MKT_DATA_PANEL_UNDER_LYING_TAB_SELECTED", false);
    }

    @Override
    public void setInitialized() {
        this.settings.putBoolean("initialized", true);
    }

    /**
     * True when either the local initialized flag or INITIALIZED_FROM_CLOUD is set;
     * clearInitialization removes both.
     */
    @Override
    public boolean isInitialized() {
        if (this.settings.getBoolean("initialized")) {
            return true;
        }
        return isInitializedFromCloud();
    }

    @Override
    public boolean hasImported() {
        return this.settings.getBoolean("has_imported");
    }

    @Override
    public void setHasImported() {
        this.settings.putBoolean("has_imported", true);
    }

    @Override
    public void setSimplifiedOrderEntryMode(boolean val) {
        this.settings.putBoolean("SIMPLIFIED_ORDER_ENTRY_MODE", val);
    }

    @Override
    public boolean isSimplifiedOrderEntryMode() {
        return this.settings.getBooleanOrDefault("SIMPLIFIED_ORDER_ENTRY_MODE", false);
    }

    @Override
    public void setShowCancelledOrders(boolean val) {
        this.settings.putBoolean("SHOW_CANCELLED_ORDERS_ON_ORDERS_SCREEN", val);
    }

    @Override
    public boolean isShowCancelledOrders() {
        // Defaults to true; initShowAllOrdersToFilledAndCancelled may seed this and the filled
        // flag from the app-wide setting.
        return this.settings.getBooleanOrDefault("SHOW_CANCELLED_ORDERS_ON_ORDERS_SCREEN", true);
    }

    @Override
    public void setShowFilledOrders(boolean val) {
        this.settings.putBoolean("SHOW_FILLED_ORDERS_ON_ORDERS_SCREEN", val);
    }

    @Override
    public boolean isShowFilledOrders() {
        return this.settings.getBooleanOrDefault("SHOW_FILLED_ORDERS_ON_ORDERS_SCREEN", true);
    }

    @Override
    public boolean isSearchFilterSelected(SearchSections section) {
        return searchFilters.contains(section);
    }

    /**
     * Keeps searchFilters free of duplicates, then writes the whole list on every call, even when
     * nothing changed.
     */
    @Override
    public void setSearchFilter(SearchSections section, boolean selected) {
        if (selected && !searchFilters.contains(section))
            searchFilters.add(section);
        if (!selected && searchFilters.contains(section))
            searchFilters.remove(section);
        this.settings.putString("SEARCH_FILTER", SearchSections.toStorageString(searchFilters));
    }

    /**
     * The bulletin must be non-null, since its id is read first; the stored id and the field are
     * updated together.
     */
    @Override
    public void setLastReadBulletin(Bulletin bulletin) {
        String bulletinID = bulletin.getId();
        this.settings.putString("LAST_READ_BULLETIN_ID", bulletinID);
        this.lastReadBulletin = bulletin;
    }

    @Override
    public Bulletin getLastReadBulletin() {
        return this.lastReadBulletin;
    }

    @Override
    public String getNews2DefaultLanguage() {
        return this.settings.getString("NEWS2_DEFAULT_LANGUAGE");
    }

    @Override
    public void setNews2DefaultLanguage(String lang) {
        this.settings.putString("NEWS2_DEFAULT_LANGUAGE", lang);
    }

    @Override
    public PersistentStorage2 getSettings() {
        return this.settings;
    }

    /**
     * Returns null both when nothing is cached and when the stored text is not valid JSON; a parse
     * error is only printed.
     */
    @Override
    public JSONObject getAbFeaturesCache() {
        try {
            String casheStr = this.settings.getString("AB_FEATURES_CACHE");
            if (StringUtils.isNotEmpty(casheStr)) {
                return new JSONObject(casheStr);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * A null response removes the key, after which getAbFeaturesCache returns null.
     */
    @Override
    public void setAbFeaturesCache(JSONObject response) {
        if (response != null) {
            this.settings.putString("AB_FEATURES_CACHE", response.toString());
        } else {
            this.settings.remove("AB_FEATURES_CACHE");
        }
    }

    @Override
    public void clearQuotesDirty() {
        this.settings.remove("quotes_dirty");
    }

    /**
     * Stores Android's elapsedRealtime, the time since boot rather than wall-clock time;
     * isOlderThanMinute measures against the same clock.
     */
    @Override
    public void markQuotesDirty() {
        this.settings.putLong("quotes_dirty", SystemClock.elapsedRealtime());
    }

    /**
     * An unset mark reads as -1 and counts as not dirty. With checkExpired the mark must also be
     * at least a minute old: marked at 100000 ms, a check at 130000 ms gives false and one at
     * 170000 ms gives true.
     */
    @Override
    public boolean isQuotesDirty(boolean checkExpired) {
        long dirtyTime = this.settings.getLongOrDefault("quotes_dirty", -1L);
        return dirtyTime > 0L && (!checkExpired || isOlderThanMinute(dirtyTime));
    }

    /**
     * A negative difference also counts as old, because elapsedRealtime restarts at boot; a mark
     * of 900000 checked at 5000 gives -895000 and true.
     */
    public final boolean isOlderThanMinute(long time) {
        long elapsed = SystemClock.elapsedRealtime() - time;
        return elapsed < 0L || elapsed >= 60000L;
    }

    @Override
    public Map<String, String> getChainSettings(String kind) {
        return chainSettings.getUnderlyingSettings(kind);
    }

    @Override
    public Map<String, String> getCommonChainSettings() {
        return chainSettings.getChainSettingsData();
    }

    @Override
    public Map<String, String> getGlobalChainSettings() {
        return chainSettings.getCustomValues();
    }

    /**
     * Each save hands over this user's settings so ChainSettingsStorage writes into this store.
     */
    @Override
    public void saveCommonChainSettings(Map<String, String> settings) {
        chainSettings.saveChainSettingsData(getSettings(), settings);
    }

    @Override
    public void saveChainSettings(String kind, Map<String, String> settings) {
        chainSettings.saveUnderlyingSettings(getSettings(), kind, settings);
    }

    @Override
    public void saveGlobalChainSettings(Map<String, String> settings) {
        chainSettings.saveCustomValues(getSettings(), settings);
    }

    @Override
    public boolean isAllowAutoDelayed() {
        return this.settings.getBoolean("allow_auto_delayed");
    }

    @Override
    public void setAllowAutoDelayed(boolean val) {
        this.settings.putBoolean("allow_auto_delayed", val);
    }

    @Override
    public void setOrderLastUsedAllocation(String key) {
        this.settings.putString("ORDER_LAST_USED_ALLOCATION", key);
    }

    @Override
    public String getOrderLastUsedAllocation() {
        return this.settings.getString("ORDER_LAST_USED_ALLOCATION");
    }

    @Override
    public String getAllocationGroupsExpandState() {
        return this.settings.getString("ALLOCATION_GROUPS_EXPAND_STATE");
    }

    @Override
    public void setAllocationGroupsExpandState(String allocationSettings) {
        // Null input is stored through StringUtils.notNull; the secondary state below is handled
        // the same way.
        this.settings.putString("ALLOCATION_GROUPS_EXPAND_STATE", StringUtils.notNull(allocationSettings));
    }

    @Override
    public String getAllocationGroupsSecondaryExpandState() {
        return this.settings.getString("ALLOCATION_GROUPS_SECONDARY_EXPAND_STATE");
    }

    @Override
    public void setAllocationGroupsSecondaryExpandState(String allocationSecondarySettings) {
        this.settings.putString("ALLOCATION_GROUPS_SECONDARY_EXPAND_STATE", StringUtils.notNull(allocationSecondarySettings));
    }

    @Override
    public void setCcpCloudMigrateDone(boolean done) {
        settings.putBoolean("ccp_cloud_migrate_done", done);
    }

    @Override
    public boolean isCcpCloudMigrateDone() {
        return settings.getBooleanOrDefault("ccp_cloud_migrate_done", false);
    }

    @Override
    public boolean isScannersCloudMigrateDone() {
        return settings.getBoolean("ccp_scanners_cloud_migrate_done");
    }

    @Override
    public void setScannersCloudMigrateDone(boolean done) {
        settings.putBoolean("ccp_scanners_cloud_migrate_done", done);
    }

    @Override
    public void setChartZoom(float zoomLevel) {
        settings.putFloat("CHART_ZOOM", zoomLevel);
    }

    @Override
    public float getChartZoom() {
        // Returns 1.0 when no zoom was stored.
        return settings.getFloatOrDefault("CHART_ZOOM", 1.0f);
    }

    @Override
    public void setWatchlistRegionDefaultsImported(boolean val) {
        this.settings.putBoolean("WATCHLIST_REGION_DEFAULTS_IMPORTED", val);
    }

    @Override
    public boolean isWatchlistRegionDefaultsImported() {
        return this.settings.getBooleanOrDefault("WATCHLIST_REGION_DEFAULTS_IMPORTED", false);
    }

    @Override
    public boolean hasOptionPermission() {
        return this.settings.getBooleanOrDefault("has_option_permission", true);
    }

    @Override
    public void setHasOptionPermission(boolean permission) {
        this.settings.putBoolean("has_option_permission", permission);
    }

    @Override
    public boolean isTradingPermissionOptionsTapped() {
        return this.settings.getBooleanOrDefault("TRADING_PERMISSION_OPTIONS_TAPPED", false);
    }

    @Override
    public void setTradingPermissionOptionsTapped(boolean val) {
        this.settings.putBoolean("TRADING_PERMISSION_OPTIONS_TAPPED", val);
    }

    @Override
    public String getCounters() {
        return this.settings.getString("COUNTERS");
    }

    @Override
    public void setCounters(String counters) {
        this.settings.putString("COUNTERS", counters);
    }

    @Override
    public long getLastFyiResetTime() {
        return this.settings.getLongOrDefault("LAST_FYI_RESET_TIME", 0L);
    }

    @Override
    public void setLastFyiResetTime(long time) {
        this.settings.putLong("LAST_FYI_RESET_TIME", time);
    }

    /**
     * Passes the stored value through StringUtils.notNull, so callers never receive null.
     */
    @Override
    public String getShownTooltips() {
        String val = this.settings.getString("SHOWN_TOOLTIPS");
        return StringUtils.notNull(val);
    }

    @Override
    public void setShownTooltips(String shownTooltipIds) {
        this.settings.putString("SHOWN_TOOLTIPS", shownTooltipIds);
    }

    @Override
    public void setHomePageShown(boolean value) {
        this.settings.putBoolean("SHOWN_HOME_PAGE", value);
    }

    @Override
    public boolean isHomePageShown() {
        return this.settings.getBooleanOrDefault("SHOWN_HOME_PAGE", false);
    }

    @Override
    public void setWatchlistReservedIdsImported(boolean val) {
        this.settings.putBoolean("WATCHLIST_RESERVED_IDS_IMPORTED", val);
    }

    @Override
    public boolean isWatchlistReservedIdsImported() {
        return this.settings.getBooleanOrDefault("WATCHLIST_RESERVED_IDS_IMPORTED", false);
    }

    @Override
    public void setLastShownToastPendingTasks(long time) {
        this.settings.putLong("LAST_SHOWN_TOAST_PENDING_TASKS", time);
    }

    @Override
    public long getLastShownToastPendingTasks() {
        // -1 stands for a toast that was never shown; the CQE timestamp below uses the same
        // default.
        return this.settings.getLongOrDefault("LAST_SHOWN_TOAST_PENDING_TASKS", -1L);
    }

    @Override
    public void setLastSuccessCqePortalPendingTasks(long time) {
        this.settings.putLong("LAST_SUCCESS_CQE_PORTAL_PENDING_TASKS", time);
    }

    @Override
    public long getLastSuccessCqePortalPendingTasks() {
        return this.settings.getLongOrDefault("LAST_SUCCESS_CQE_PORTAL_PENDING_TASKS", -1L);
    }

    @Override
    public void setWatchlistImportShown(boolean b) {
        this.settings.putBoolean("SHOWN_WATCHLIST_IMPORT", b);
    }

    @Override
    public boolean isWatchlistImportShown() {
        return this.settings.getBooleanOrDefault("SHOWN_WATCHLIST_IMPORT", false);
    }

    public void setFyiIntro(List<NewIntroItem> l) {
        fyiIntro.set(l);
    }

    /**
     * Unlike setFyiIntro, which only changes memory, this also encodes and writes the list on
     * AppExecutor's thread.
     */
    public void saveFyiIntro(List<NewIntroItem> l) {
        fyiIntro.set(l);
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String fyiIntroStorage = fyiIntro.encode();
                AppLogger.debug("Saving saveFYIIntro: " + fyiIntroStorage);
                settings.putString("FYI_INTRO_STORAGE_ID_2", fyiIntroStorage);
            }
        });
    }

    @Override
    public void setPaperAccountNoLongerPreviewAccepted(boolean shown) {
        this.settings.putBoolean("PAPER_ACCOUNT_NO_LONGER_PREVIEW_ACCEPTED", shown);
    }

    @Override
    public boolean isPaperAccountNoLongerPreviewAccepted() {
        return this.settings.getBooleanOrDefault("PAPER_ACCOUNT_NO_LONGER_PREVIEW_ACCEPTED", false);
    }

    @Override
    public void setBottomMenuEdited(boolean edited) {
        this.settings.putBoolean("BOTTOM_MENU_EDITED", edited);
    }

    @Override
    public boolean isBottomMenuEdited() {
        return this.settings.getBooleanOrDefault("BOTTOM_MENU_EDITED", false);
    }

    @Override
    public void setPermissionTimestamp(String timestamp) {
        this.settings.putString("permission_timestamp", timestamp);
    }

    @Override
    public String getPermissionTimestamp() {
        return settings.getString("permission_timestamp");
    }

    /**
     * Null removes the key. Otherwise the items are joined with the U+FFFC character, so [A, B] is
     * stored as A, separator, B; an empty list stores an empty string, which getPrevImportedPages
     * reads back as null.
     */
    @Override
    public void setPrevImportedPages(List<String> items) {
        if (items == null) {
            settings.remove("prev_imported_pages");
        } else {
            StringBuilder sb = new StringBuilder();
            for (String str : items) {
                if (sb.length() != 0 ) {
                    sb.append("\ufffc");
                }
                sb.append(str);
            }

            settings.putString("prev_imported_pages", sb.toString());
        }
    }

    /**
     * Returns a fixed-size list backed by the split array, or null when nothing or an empty string
     * is stored.
     */
    @Override
    public List<String> getPrevImportedPages() {
        String str = settings.getString("prev_imported_pages");
        if (StringUtils.isNotEmpty(str)) {
            String[] items = str.split("\ufffc");
            return Arrays.asList(items);
        } else {
            return null;
        }
    }

    /**
     * Saves when the list itself is modified or any page reports a change. Otherwise the callback
     * runs at once on the calling thread; when a save happens, it runs on AppExecutor's thread
     * after the write.
     */
    @Override
    public void saveQuotePagesIfNeeded(final Runnable endupCallback) {
        boolean save = false;
        if (!quotePages.isModified()) {
            for (QuotePage page : quotePages) {
                if (page.isChanged()) {
                    save = true;
                    break;
                }
            }
        } else {
            save = true;
        }

        if (save) {
            saveQuotePages(quotePages, endupCallback);
        } else {
            if (endupCallback != null) {
                endupCallback.run();
            }
        }
    }

    /**
     * Null or empty conid returns null. On a miss, an entry is built from Conid.getType and
     * Conid.getSymbol of the string and cached, so later calls with the same string return the
     * same entry.
     */
    @Override
    public ContractCacheEntry getConidInfo(String conid) {
        ContractCacheEntry conidInfo = null;
        if (!StringUtils.isEmpty(conid)) {
            conidInfo = this.conidCache.get(conid);
            if (conidInfo == null) {
                final int type = Conid.getType(conid);
                final String ticker = Conid.getSymbol(conid);
                conidInfo = new ContractCacheEntry(new Conid(type, ticker));
                conidCache.put(conid, conidInfo);
            }
        }
        return conidInfo;
    }

    /**
     * Filters are kept per scanner kind by appending kind to SCANNER_FILTERS; getScannerFilters
     * reads the same key.
     */
    @Override
    public void setScannerFilters(String kind, String filtersStorage) {
        this.settings.putString("SCANNER_FILTERS" + kind, filtersStorage);
    }

    @Override
    public String getScannerFilters(String kind) {
        return this.settings.getString("SCANNER_FILTERS" + kind);
    }

    /**
     * Clears memory only: the stored quotes stay and are loaded again by initQuotePages.
     */
    @Override
    public void clearCaches() {
        this.conidCache.clear();
        this.quotePages.clear();
    }

    @Override
    public boolean isSaveWatchlistToCloud() {
        return this.settings.getBooleanOrDefault("save_watchlist_to_cloud", true);
    }

    @Override
    public void setSaveWatchlistToCloud(boolean value) {
        this.settings.putBoolean("save_watchlist_to_cloud", value);
    }

    /**
     * An empty stored value is reported as null, so callers see null for both unset and empty.
     */
    @Override
    public String getCloudScanners() {
        String value = settings.getStringOrDefault("cloud_scanners", "");
        return StringUtils.isEmpty(value) ? null : value;
    }

    @Override
    public void setCloudScanners(String value) {
        settings.putString("cloud_scanners", value);
    }

    public boolean isInitializedFromCloud() {
        return this.settings.getBoolean("INITIALIZED_FROM_CLOUD");
    }

    /**
     * Also drops the stored quotes and the selected page index, so the next initQuotePages finds
     * no pages.
     */
    @Override
    public void clearInitialization() {
        this.settings.remove("INITIALIZED_FROM_CLOUD");
        this.settings.remove("initialized");
        this.settings.remove("quotes");
        this.settings.remove("quote_page_index");
    }

    @Override
    public void setDeleteCloudFile(boolean value) {
        settings.putBoolean("delete_cloud_file", value);
    }

    @Override
    public boolean isDeleteCloudFile() {
        return settings.getBoolean("delete_cloud_file");
    }

    @Override
    public void setOptionExerciseExpiringInDays(int days) {
        this.settings.putInt("OPTION_EXERCISE_EXPIRING_IN_DAYS", days);
    }

    @Override
    public void clearMessages() {
        this.messages.clear();
        saveMessages();
    }

    /**
     * Writes on the calling thread, unlike the executor-based saves for quote pages, detail
     * sections and intro items.
     */
    @Override
    public void saveMessages() {
        String messageStore = messages.encode();
        settings.putString("messages", messageStore);
    }

    @Override
    public int getBottomMenuHintCounter() {
        return settings.getIntOrDefault("BOTTOM_MENU_HINT_COUNTER", 0);
    }

    @Override
    public void setBottomMenuHintCounter(int newValue) {
        settings.putInt("BOTTOM_MENU_HINT_COUNTER", newValue);
    }

    @Override
    public String getBottomMenuId() {
        return settings.getString("BOTTOM_MENU_ID");
    }

    @Override
    public void setBottomMenuId(String key) {
        settings.putString("BOTTOM_MENU_ID", key);
    }

    /**
     * Reads the lowercase bottom_menu_id key, which is separate from BOTTOM_MENU_ID.
     */
    @Override
    public String getOldBottomMenuId() {
        return settings.getString("bottom_menu_id");
    }

    @Override
    public void setOldBottomMenuId(String key) {
        settings.putString("bottom_menu_id", key);
    }

    @Override
    public void setQuotePageIndex(int quotePageIndex) {
        settings.putInt("quote_page_index", quotePageIndex);
    }

    @Override
    public int getQuotePageIndex() {
        return settings.getInt("quote_page_index");
    }

    @Override
    public void setMktDataPanelExpanded(boolean value) {
        settings.putBoolean("CD4_MKT_DATA_PANEL_EXPANDED", value);
    }

    @Override
    public boolean isMktDataPanelExpanded() {
        return settings.getBooleanOrDefault("CD4_MKT_DATA_PANEL_EXPANDED", false);
    }

    @Override
    public boolean isRecurringInvestment() {
        return this.settings.getBooleanOrDefault("RECURRING_INVESTMENT", false);
    }

    @Override
    public void setRecurringInvestment(boolean showRecurringInvestment) {
        this.settings.putBoolean("RECURRING_INVESTMENT", showRecurringInvestment);
    }

    @Override
    public void setRecurringTransactions(boolean value) {
        settings.putBoolean("RECURRING_TRANSACTIONS", value);
    }

    @Override
    public boolean isRecurringTransactions() {
        return settings.getBooleanOrDefault("RECURRING_TRANSACTIONS", false);
    }

    @Override
    public boolean isScannerMsgSeen() {
        return settings.getBooleanOrDefault("SCANNER_MSG_SEEN", false);
    }

    @Override
    public void setScannerMsgSeen(boolean value) {
        settings.putBoolean("SCANNER_MSG_SEEN", value);
    }

    @Override
    public String getQuoteDetailsTabs() {
        return settings.getString("QUOTE_DETAILS_TABS");
    }

    @Override
    public void setQuoteDetailsTabs(String details) {
        settings.putString("QUOTE_DETAILS_TABS", details);
    }

    @Override
    public boolean isImpactWatchlistNotificationShown() {
        return settings.getBooleanOrDefault("SHOWN_IMPACT_WATCHLIST_NOTIFICATION", true);
    }

    @Override
    public void setImpactWatchlistNotificationShown(boolean shownImpactWatchlistNotification) {
        settings.putBoolean("SHOWN_IMPACT_WATCHLIST_NOTIFICATION", shownImpactWatchlistNotification);
    }

    @Override
    public StringStore getMessages() {
        return this.messages;
    }

    @Override
    public TrackedList<QuotePage> getQuotePages() {
        return quotePages;
    }

    /**
     * Delegates with saveOnUpgrade set to false.
     */
    @Override
    public void saveQuotePages(List<QuotePage> items, Runnable endupCallback) {
        saveQuotePages(items, false, endupCallback);
    }

    /**
     * Default ribbon: eight metrics visible in this order, from market value to vega, and none
     * hidden.
     */
    @Override
    public void resetPortfolioRibbonMetrics() {
        final List<String> visibleKeys = new ArrayList<>();
        visibleKeys.add(PortfolioRibbonData.MARKET_VALUE.getId());
        visibleKeys.add(PortfolioRibbonData.MAINTENANCE_MARGIN.getId());
        visibleKeys.add(PortfolioRibbonData.EXCESS_LIQUIDITY.getId());
        visibleKeys.add(PortfolioRibbonData.BUYING_POWER.getId());
        visibleKeys.add(PortfolioRibbonData.SMA.getId());
        visibleKeys.add(PortfolioRibbonData.DELTA.getId());
        visibleKeys.add(PortfolioRibbonData.THETA.getId());
        visibleKeys.add(PortfolioRibbonData.VEGA.getId());
        final List<String> hiddenKeys = new ArrayList<>();
        setRibbonMetrics("PORTFOLIO_RIBBON_DYNAMIC_METRICS_ORDER_AND_VISIBILITY", new RibbonMetrics(visibleKeys, hiddenKeys));
    }

    /**
     * Null when the key holds nothing; initPortfolioRibbonData relies on this to spot that no
     * layout exists yet.
     */
    @Override
    public RibbonMetrics getRibbonMetrics(String settingsKey) {
        String str = settings.getString(settingsKey);
        return str == null ? null : RibbonMetricsSerializer.parse(str);
    }

    @Override
    public void setRibbonMetrics(String settingsKey, RibbonMetrics s) {
        settings.putString(settingsKey, RibbonMetricsSerializer.serialize(s));
    }

    @Override
    public LinkedHashSet<String> getSecondaryCdSections() {
        return cdSections.getSecondarySections();
    }

    /**
     * Copies the app-wide SHOW_ALL_ORDERS value into each per-user order flag that is not set yet.
     * For example, SHOW_ALL_ORDERS false with the filled flag already true leaves filled true and
     * sets cancelled to false. Without SHOW_ALL_ORDERS nothing is written and both getters default
     * to true.
     */
    public final void initShowAllOrdersToFilledAndCancelled() {
        if (AppSettings.instance.contains("SHOW_ALL_ORDERS")) {
            if (!settings.contains("SHOW_FILLED_ORDERS_ON_ORDERS_SCREEN")) {
                settings.putBoolean("SHOW_FILLED_ORDERS_ON_ORDERS_SCREEN", AppSettings.instance.getBoolean("SHOW_ALL_ORDERS"));
            }
            if (!settings.contains("SHOW_CANCELLED_ORDERS_ON_ORDERS_SCREEN")) {
                settings.putBoolean("SHOW_CANCELLED_ORDERS_ON_ORDERS_SCREEN", AppSettings.instance.getBoolean("SHOW_ALL_ORDERS"));
            }
        }
    }

    @Override
    public boolean hasIbbotUserState() {
        // The counter defaults to 1, so the state exists until the first decrement stores 0.
        return this.settings.getIntOrDefault("ibbot_userstate", 1) > 0;
    }

    @Override
    public void decrementIbbotUserState() {
        // Each call subtracts one from the stored or default value; later calls go below zero and
        // the state stays absent.
        settings.putInt("ibbot_userstate", settings.getIntOrDefault("ibbot_userstate", 1) - 1);
    }

    @Override
    public void markUserNotNew() {
        this.settings.putBoolean("userstate", false);
    }

    @Override
    public boolean isNewUser() {
        return this.settings.getBooleanOrDefault("userstate", true);
    }

    /**
     * Items with ids a and b and delimiter ; give a;b, and an empty list gives an empty string.
     */
    public static String join(List<? extends NavItem> list, String delim) {
        StringBuilder result = new StringBuilder();
        for (NavItem nav : list) {
            if (result.length() > 0) {
                result.append(delim);
            }
            result.append(nav.getId());
        }
        return result.toString();
    }

    /**
     * True for an empty list or when every page is default; the first non-default page ends the
     * loop with false.
     */
    public final boolean allPagesDefault(List<QuotePage> list) {
        boolean dirty = true;
        for (QuotePage page : list) {
            if (page.isDefault()) continue;
            dirty = false;
            break;
        }
        return dirty;
    }

    @Override
    public void setLastActiveFragment(Class<? extends Fragment> aClass) {
        settings.putString("LAST_ACTIVE_FRAGMENT", aClass.getName());
    }

    /**
     * Resolves the stored class name with Class.forName, returning null when nothing is stored or
     * no class has that name; the second case is logged.
     */
    @Override
    public Class getLastActiveFragment() {
        Class result = null;
        final String fClass = settings.getString("LAST_ACTIVE_FRAGMENT");
        try {
            if (!StringUtils.isEmpty(fClass)) {
                result = Class.forName(fClass);
            }
        } catch (ClassNotFoundException e) {
            AppLogger.error("last fragment class not matched existing class name!" + fClass);
            result = null;
        }
        return result;
    }

    @Override
    public void setLastActiveActivity(Class<? extends Activity> aClass) {
        settings.putString("LAST_ACTIVE_ACTIVITY", aClass.getName());
    }

    /**
     * Works like getLastActiveFragment, but for the stored activity class name.
     */
    @Override
    public Class getLastActiveActivity() {
        Class result = null;
        final String actClass = settings.getString("LAST_ACTIVE_ACTIVITY");
        try {
            if (!StringUtils.isEmpty(actClass)) {
                result = Class.forName(actClass);
            }
        } catch (ClassNotFoundException e) {
            AppLogger.error("last activity class not matched existing class name!" + actClass);
            result = null;
        }
        return result;
    }

    @Override
    public void setLastActiveFragmentExtra(String extra) {
        settings.putString("LAST_ACTIVE_FRAGMENT_EXTRA", extra);
    }

    @Override
    public String getLastActiveFragmentExtra() {
        return settings.getString("LAST_ACTIVE_FRAGMENT_EXTRA");
    }

    @Override
    public void setPortfolioRibbonDropdownOpened(boolean isExpanded) {
        settings.putBoolean("PORTFOLIO_RIBBON_DROPDOWN_OPENED", isExpanded);
    }

    @Override
    public boolean isPortfolioRibbonDropdownOpened() {
        return settings.getBooleanOrDefault("PORTFOLIO_RIBBON_DROPDOWN_OPENED", false);
    }

    /**
     * An empty encoding is not written, so stored layouts are kept when TableLayouts has nothing
     * to save.
     */
    @Override
    public void saveLayouts() {
        String layoutsStorage = TableLayouts.instance().toStorageString();
        if (StringUtils.isNotEmpty(layoutsStorage)) {
            settings.putString("layouts", layoutsStorage);
        }
    }

    /**
     * Each comma-separated entry is parsed by parsePortfolioPage; an unset or empty key gives an
     * empty stream.
     */
    @Override
    public Stream<Pair<String, Boolean>> getPortfolioPages() {
        String metrics = this.settings.getString("PORTFOLIO_PAGES");
        if (StringUtils.isEmpty(metrics)) {
            return Stream.empty();
        }

        final String[] split = metrics.split(",");
        return Arrays.stream(split).map(v -> UserPersistentStorage.parsePortfolioPage(v));
    }

    /**
     * Expects id:flag; Boolean.valueOf is true only for the word true in any case, so a:TRUE gives
     * true and a:yes gives false. An entry without a colon has no parts[1] and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Pair<String, Boolean> parsePortfolioPage(String value) {
        String[] parts = value.split(":");
        return new Pair<>(parts[0], Boolean.valueOf(parts[1]));
    }

    @Override
    public void setPortfolioPages(Stream<Pair<String, Boolean>> value) {
        // Each pair becomes an id:flag builder, and the builders are folded into the first with
        // commas, so (a,true),(b,false) gives a:true,b:false. An empty stream has no reduce
        // result, so nothing is written and the previous value stays.
        value.map(
                it -> new StringBuilder().append(it.first).append(":").append(it.second)
                ).reduce(
                        (t, u) -> t.append(",").append(u)
                        ).ifPresent(
                                it -> savePortfolioPages(it)
                                );
    }

    private void savePortfolioPages(StringBuilder value) {
        this.settings.putString("PORTFOLIO_PAGES", value.toString());
    }

    @Override
    public void setImpactOrderEntryPricePanelExpanded(boolean isExpanded) {
        this.settings.putBoolean("IMPACT_ORDER_ENTRY_PRICE_PANEL_EXPANDED", isExpanded);
    }

    @Override
    public boolean isImpactOrderEntryPricePanelExpanded() {
        return this.settings.getBooleanOrDefault("IMPACT_ORDER_ENTRY_PRICE_PANEL_EXPANDED", true);
    }

    @Override
    public void setTradeLaunchpadWatchlist(String id) {
        this.settings.putString("TRADE_LAUNCHPAD_WATCHLIST", id);
    }

    @Override
    public String getTradeLaunchpadWatchlist() {
        return this.settings.getString("TRADE_LAUNCHPAD_WATCHLIST");
    }

    @Override
    public void setTradeActionsExpanded(boolean value) {
        this.settings.putBoolean("TRADE_ACTIONS_EXPANDED", value);
    }

    @Override
    public boolean isTradeActionsExpanded() {
        return this.settings.getBooleanOrDefault("TRADE_ACTIONS_EXPANDED", true);
    }

    @Override
    public boolean isQuoteDetailsShowPnlPercent() {
        return this.settings.getBoolean("QUOTE_DETAILS_SHOW_PNL_PERC");
    }

    @Override
    public void setQuoteDetailsShowPnlPercent(boolean val) {
        this.settings.putBoolean("QUOTE_DETAILS_SHOW_PNL_PERC", val);
    }

    @Override
    public void setOrdAnyMdSeen(boolean seen) {
        this.settings.putBoolean("ORDANYMD_SEEN", seen);
    }

    @Override
    public boolean isOrdAnyMdSeen() {
        return this.settings.getBooleanOrDefault("ORDANYMD_SEEN", false);
    }

    @Override
    public void setPrivacyModeSnackbarMuted(boolean muted) {
        this.settings.putBoolean("PRIVACY_MODE_SNACKBAR_MUTED", muted);
    }

    @Override
    public boolean isPrivacyModeSnackbarMuted() {
        return this.settings.getBooleanOrDefault("PRIVACY_MODE_SNACKBAR_MUTED", false);
    }

    @Override
    public void muteWebMessages() {
        // Stores wall-clock milliseconds, unlike the elapsedRealtime mark used for dirty quotes.
        this.settings.putLong("WEB_MSG_MUTE_TIME", System.currentTimeMillis());
    }

    @Override
    public Long getWebMessageMuteTime() {
        // Null when the user never muted web messages.
        Long result = null;
        if (this.settings.contains("WEB_MSG_MUTE_TIME")) {
            result = new Long(this.settings.getLong("WEB_MSG_MUTE_TIME"));
        }
        return result;
    }

    @Override
    public void setMidpriceHelpShown(boolean show) {
        settings.putBoolean("SHOWN_MIDPRICE_HELP", show);
    }

    @Override
    public boolean isMidpriceHelpShown() {
        return settings.getBooleanOrDefault("SHOWN_MIDPRICE_HELP", false);
    }

    @Override
    public boolean isPushNotificationsEnabled() {
        return settings.getBooleanOrDefault("push_notifications_enabled", true);
    }

    @Override
    public void setPushNotificationsEnabled(boolean isEnable) {
        settings.putBoolean("push_notifications_enabled", isEnable);
    }

    @Override
    public String getUserAccessRightsData() {
        return settings.getString("USER_ACCESS_RIGHTS_DATA");
    }

    @Override
    public void setUserAccessRightsData(String values) {
        settings.putString("USER_ACCESS_RIGHTS_DATA", values);
    }

    @Override
    public boolean isFeedbackTooltipShown() {
        return settings.getBooleanOrDefault("FEED_BACK_TOOLTIP_SHOWN", false);
    }

    @Override
    public void setFeedbackTooltipShown(boolean shown) {
        settings.putBoolean("FEED_BACK_TOOLTIP_SHOWN", shown);
    }

    @Override
    public void setOptionsToolsOpened(boolean opened) {
        settings.putBoolean("OPTIONS_TOOLS_OPENED", opened);
    }

    @Override
    public boolean isOptionsToolsOpened() {
        return settings.getBooleanOrDefault("OPTIONS_TOOLS_OPENED", false);
    }

    @Override
    public void updateWatchlistChangeTimestamp() {
        // Wall-clock time; saveQuotePages calls this after every write of the quotes key.
        settings.putLong("WATCH_LIST_CHANGE_TIMESTAMP", System.currentTimeMillis());
    }

    @Override
    public boolean hasBottomMenuTransactions() {
        return settings.getBooleanOrDefault("BOTTOM_MENU_HAS_TRANSACTIONS", false);
    }

    @Override
    public void setBottomMenuHasTransactions(boolean value) {
        settings.putBoolean("BOTTOM_MENU_HAS_TRANSACTIONS", value);
    }

    @Override
    public void setLastTradeSortId(String id) {
        settings.putString("LAST_TRADE_SORT_ID", id);
    }

    @Override
    public String getLastTradeSortId() {
        // Defaults to the id of TradeSortMethod's default when none was stored.
        return settings.getStringOrDefault("LAST_TRADE_SORT_ID", TradeSortMethod.Companion.getDefault().getId());
    }

    @Override
    public String getContractClarificationTimestamp() {
        return settings.getString("CONTRACT_CLARIFICATION_TIME_STAMP");
    }

    @Override
    public void setContractClarificationTimestamp(String timestamp) {
        settings.putString("CONTRACT_CLARIFICATION_TIME_STAMP", timestamp);
    }

    @Override
    public void setPaperUserLoggedInAsApplicant(boolean value) {
        settings.putBoolean("PAPER_USER_LOGGED_IN_AS_APPLICANT", value);
    }

    /**
     * The portfolio's tabs in the user's order, each with whether the user shows it; empty
     * until the user orders them.
     */
    public java.util.stream.Stream<android.util.Pair<String, Boolean>> portfolioPagesOrder() {
        // Entries are id:1 or id:0 under their own key, separate from PORTFOLIO_PAGES; a missing
        // flag counts as shown, so a:1,b:0,c gives (a,true), (b,false), (c,true).
        String stored = settings.getString("portfolio_pages_order");
        java.util.List<android.util.Pair<String, Boolean>> pages = new java.util.ArrayList<>();
        if (stored != null && !stored.isEmpty()) {
            for (String page : stored.split(",")) {
                String[] parts = page.split(":");
                pages.add(new android.util.Pair<>(parts[0], parts.length < 2 || "1".equals(parts[1])));
            }
        }
        return pages.stream();
    }

    /**
     * Writes 1 or 0 per page, comma separated; an empty list stores an empty string, which reads
     * back as an empty stream. Each page's second value must be non-null, since it is unboxed.
     */
    public void setPortfolioPagesOrder(java.util.List<android.util.Pair<String, Boolean>> pages) {
        StringBuilder stored = new StringBuilder();
        for (android.util.Pair<String, Boolean> page : pages) {
            stored.append(stored.length() == 0 ? "" : ",").append(page.first).append(':').append(page.second ? "1" : "0");
        }
        settings.putString("portfolio_pages_order", stored.toString());
    }

    /**
     * What a screen keeps of its state for the next start.
     */
    public void saveExtraData(String data) {
        settings.putString("extra_data", data);
    }

    @Override
    public void setDisplayCashRows(boolean value) {
        settings.putBoolean("display_cash_rows", value);
    }

    @Override
    public boolean isDisplayCashRows() {
        // Cash rows are shown unless the user turned them off.
        return settings.getBooleanOrDefault("display_cash_rows", true);
    }

    @Override
    public String getWatchlistMigrateSource() {
        return settings.getString("watchlist_migrate_source");
    }

    /**
     * Reads the id and its version inside one block synchronized on settings. Returns null when no
     * id is stored or when the stored version differs from the current app version code; a missing
     * version reads as Integer.MIN_VALUE, which a real version code does not equal, so such an id
     * also counts as outdated.
     */
    @Override
    public String getGcmRegistrationId() {
        String registrationId;
        int savedVersion;
        synchronized (settings) {
            registrationId = settings.getStringOrDefault("gcm_registration_id", "");
            if (StringUtils.isEmpty(registrationId)) {
                return null;
            }
            savedVersion = settings.getIntOrDefault("gcm_registration_version", Integer.MIN_VALUE);
        }
        int appVersion = BaseUIUtil.getAppVersionCode();
        if (savedVersion != appVersion) {
            AppLogger.log(String.format("UserPersistentStorage: ignoring saved GCM reg ID since App version changed [%s -> %s], is required new registration.",
                    Integer.valueOf(savedVersion), Integer.valueOf(appVersion)), true);
            return null;
        }
        return registrationId;
    }

    @Override
    public boolean isUserStorage() {
        return true;
    }

    /**
     * The user logged in read-only: read-only login is on and its user name is stored.
     */
    @Override
    public boolean isReadOnly() {
        return AppSettings.instance.isEnableReadOnlyLogin() && StringUtils.isNotEmpty(AppSettings.instance.getReadOnlyUsername());
    }

    @Override
    public void setPrivacyModeApplied(boolean applied) {
        settings.putBoolean("PRIVACY_MODE_APPLIED", applied);
    }

    /**
     * The page of the main screen that was active last, and its extras.
     */
    public void setLastFragmentClass(Class<? extends androidx.fragment.app.Fragment> fragmentClass) {
        // A null class stores null, which lastFragmentClass then reports as no saved page.
        settings.putString("LAST_FRAGMENT_CLASS", fragmentClass == null ? null : fragmentClass.getName());
    }

    public void setLastFragmentExtras(String extras) {
        settings.putString("LAST_FRAGMENT_EXTRAS", extras);
    }

    /**
     * The page saved by setLastFragmentClass, or null when none is saved or the app has no such
     * page.
     */
    public Class<?> lastFragmentClass() {
        String name = settings.getString("LAST_FRAGMENT_CLASS");
        try {
            return name == null ? null : Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The ids of the bottom menu's items, comma separated; null until the menu was built.
     */
    public String bottomNavMenuIds() {
        return settings.getString("BOTTOM_NAV_MENU_IDS");
    }

    public void saveBottomNavMenuIds(String ids) {
        settings.putString("BOTTOM_NAV_MENU_IDS", ids);
    }

    /**
     * The bottom menu's ids that an earlier version of the menu left, for the first build.
     */
    public String defaultNavMenuIds() {
        return settings.getString("DEFAULT_NAV_MENU_IDS");
    }

    public void saveDefaultNavMenuIds(String ids) {
        settings.putString("DEFAULT_NAV_MENU_IDS", ids);
    }

    public void saveOrdersTradesInMenu(boolean inMenu) {
        settings.putBoolean("ORDERS_TRADES_IN_MENU", inMenu);
    }

    public boolean isBottomNavHintDisabled() {
        return settings.getBooleanOrDefault("BOTTOM_NAV_HINT_DISABLED", false);
    }

    public int bottomNavHintCount() {
        // Starts at 0; saveBottomNavHintCount stores whatever count the caller passes, and nothing
        // here increments it.
        return settings.getIntOrDefault("BOTTOM_NAV_HINT_COUNT", 0);
    }

    public void saveBottomNavHintCount(int count) {
        settings.putInt("BOTTOM_NAV_HINT_COUNT", count);
    }

    public void setFeedbackGiven(boolean given) {
        settings.putBoolean("FEEDBACK_GIVEN", given);
    }
}
