/*
 * Declares the per-user settings contract, with no state of its own. Most of it is getter and
 * setter pairs over flags, counters, timestamps and strings. Some values are structured: ordered
 * section sets, chain-settings maps at three scopes, quote pages, ribbon metrics and portfolio
 * pages. A few methods save or clear whole groups of values. getSettings exposes the underlying
 * PersistentStorage2 for direct typed access.
 */
package atws.shared.persistent;

import android.app.Activity;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import bulletins.Bulletin;
import cache.ContractCacheEntry;
import search.SearchSections;
import quotedata.QuotePage;
import ribbon.RibbonMetrics;
import store.StringStore;
import utils.TrackedList;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONObject;

/**
 * The settings of the logged-in user, kept per gateway host.
 */
public interface IUserPersistentStorage {
    boolean isReadOnly();

    void setPrivacyModeApplied(boolean applied);

    String getSearchFilterStorage();

    /**
     * LinkedHashSet iterates in insertion order, unlike a plain HashSet; the same type is used by
     * the setters and by getSecondaryCdSections.
     */
    LinkedHashSet<String> getCdSections();

    void saveCdSections();

    Map<CdSection, Boolean> getCdSectionStates();

    void setCdSectionStates(Map<CdSection, Boolean> sections);

    void setCd4WebSections(String newTarget, String newStorage);

    void setCdSections(LinkedHashSet<String> sections);

    void setSecondaryCdSections(LinkedHashSet<String> sections);

    int getOptionExerciseExpiringInDays();

    int takeOptionExerciseSelectedFilterIndex();

    String getOptionExerciseSelectedFilterId();

    void setOptionExerciseSelectedFilterId(String filter);

    void setShowExchangeCodes(boolean val);

    boolean isShowExchangeCodes();

    void setUnderlyingTabSelected(boolean val);

    boolean isUnderlyingTabSelected();

    void setInitialized();

    boolean isInitialized();

    boolean hasImported();

    void setHasImported();

    void setSimplifiedOrderEntryMode(boolean val);

    boolean isSimplifiedOrderEntryMode();

    void setShowCancelledOrders(boolean val);

    boolean isShowCancelledOrders();

    void setShowFilledOrders(boolean val);

    boolean isShowFilledOrders();

    boolean isSearchFilterSelected(SearchSections section);

    void setSearchFilter(SearchSections section, boolean selected);

    void setLastReadBulletin(Bulletin bulletin);

    Bulletin getLastReadBulletin();

    String getNews2DefaultLanguage();

    void setNews2DefaultLanguage(String lang);

    /**
     * A PersistentStorage2 built without a Context reads defaults and drops writes, so callers
     * going through this reference get the same fallback.
     */
    PersistentStorage2 getSettings();

    /**
     * The cached response is an org.json JSONObject, while most other cached values here are plain
     * Strings.
     */
    JSONObject getAbFeaturesCache();

    void setAbFeaturesCache(JSONObject response);

    void clearQuotesDirty();

    void markQuotesDirty();

    /**
     * The boolean argument chooses how the dirty state is checked; markQuotesDirty and
     * clearQuotesDirty are the matching writers.
     */
    boolean isQuotesDirty(boolean checkExpired);

    /**
     * Chain settings come at three scopes, each a String-to-String map: one map per kind here, one
     * common map and one global map. Each scope is saved by its own save method below.
     */
    Map<String, String> getChainSettings(String kind);

    Map<String, String> getCommonChainSettings();

    Map<String, String> getGlobalChainSettings();

    void saveCommonChainSettings(Map<String, String> settings);

    void saveChainSettings(String kind, Map<String, String> settings);

    void saveGlobalChainSettings(Map<String, String> settings);

    boolean isAllowAutoDelayed();

    void setAllowAutoDelayed(boolean val);

    void setOrderLastUsedAllocation(String key);

    String getOrderLastUsedAllocation();

    String getAllocationGroupsExpandState();

    void setAllocationGroupsExpandState(String allocationSettings);

    String getAllocationGroupsSecondaryExpandState();

    void setAllocationGroupsSecondaryExpandState(String allocationSecondarySettings);

    void setCcpCloudMigrateDone(boolean done);

    boolean isCcpCloudMigrateDone();

    boolean isScannersCloudMigrateDone();

    void setScannersCloudMigrateDone(boolean done);

    void setChartZoom(float zoomLevel);

    float getChartZoom();

    void setWatchlistRegionDefaultsImported(boolean val);

    boolean isWatchlistRegionDefaultsImported();

    boolean hasOptionPermission();

    void setHasOptionPermission(boolean permission);

    boolean isTradingPermissionOptionsTapped();

    void setTradingPermissionOptionsTapped(boolean val);

    String getCounters();

    void setCounters(String counters);

    long getLastFyiResetTime();

    void setLastFyiResetTime(long time);

    String getShownTooltips();

    void setShownTooltips(String shownTooltipIds);

    void setHomePageShown(boolean value);

    boolean isHomePageShown();

    void setWatchlistReservedIdsImported(boolean val);

    boolean isWatchlistReservedIdsImported();

    void setLastShownToastPendingTasks(long time);

    long getLastShownToastPendingTasks();

    void setLastSuccessCqePortalPendingTasks(long time);

    long getLastSuccessCqePortalPendingTasks();

    void setWatchlistImportShown(boolean b);

    boolean isWatchlistImportShown();

    void setPaperAccountNoLongerPreviewAccepted(boolean shown);

    boolean isPaperAccountNoLongerPreviewAccepted();

    void setBottomMenuEdited(boolean edited);

    boolean isBottomMenuEdited();

    /**
     * Permission and contract-clarification timestamps are Strings, while other times, such as the
     * FYI reset time and the pending-task times, are long.
     */
    void setPermissionTimestamp(String timestamp);

    String getPermissionTimestamp();

    void setPrevImportedPages(List<String> items);

    List<String> getPrevImportedPages();

    /**
     * Takes a Runnable, as saveQuotePages does; the interface leaves to the implementation when
     * that Runnable runs.
     */
    void saveQuotePagesIfNeeded(Runnable endupCallback);

    ContractCacheEntry getConidInfo(String conid);

    /**
     * Scanner filters are kept as one String for each kind, and read back by getScannerFilters
     * with the same kind.
     */
    void setScannerFilters(String kind, String filtersStorage);

    String getScannerFilters(String kind);

    void clearCaches();

    boolean isSaveWatchlistToCloud();

    void setSaveWatchlistToCloud(boolean value);

    String getCloudScanners();

    void setCloudScanners(String value);

    /**
     * Pairs with setInitialized and isInitialized declared above.
     */
    void clearInitialization();

    void setDeleteCloudFile(boolean value);

    boolean isDeleteCloudFile();

    void setOptionExerciseExpiringInDays(int days);

    void clearMessages();

    void saveMessages();

    int getBottomMenuHintCounter();

    void setBottomMenuHintCounter(int newValue);

    String getBottomMenuId();

    void setBottomMenuId(String key);

    String getOldBottomMenuId();

    void setOldBottomMenuId(String key);

    void setQuotePageIndex(int quotePageIndex);

    int getQuotePageIndex();

    void setMktDataPanelExpanded(boolean value);

    boolean isMktDataPanelExpanded();

    boolean isRecurringInvestment();

    void setRecurringInvestment(boolean showRecurringInvestment);

    void setRecurringTransactions(boolean value);

    boolean isRecurringTransactions();

    boolean isScannerMsgSeen();

    void setScannerMsgSeen(boolean value);

    String getQuoteDetailsTabs();

    void setQuoteDetailsTabs(String details);

    boolean isImpactWatchlistNotificationShown();

    void setImpactWatchlistNotificationShown(boolean shownImpactWatchlistNotification);

    StringStore getMessages();

    /**
     * Quote pages come out as a TrackedList, while saveQuotePages takes a plain List of the same
     * element type plus a Runnable.
     */
    TrackedList<QuotePage> getQuotePages();

    void saveQuotePages(List<QuotePage> items, Runnable endupCallback);

    void resetPortfolioRibbonMetrics();

    /**
     * Ribbon metrics are keyed by a settings key string, while resetPortfolioRibbonMetrics takes
     * no key.
     */
    RibbonMetrics getRibbonMetrics(String settingsKey);

    void setRibbonMetrics(String settingsKey, RibbonMetrics s);

    LinkedHashSet<String> getSecondaryCdSections();

    boolean hasIbbotUserState();

    void decrementIbbotUserState();

    void markUserNotNew();

    boolean isNewUser();

    void setLastActiveFragment(Class<? extends Fragment> aClass);

    /**
     * The setter bounds the type to Fragment subclasses, but the getter returns a raw Class.
     * Callers must check or cast before using the result as a Fragment type; the activity pair
     * below works the same way.
     */
    Class getLastActiveFragment();

    void setLastActiveActivity(Class<? extends Activity> aClass);

    Class getLastActiveActivity();

    void setLastActiveFragmentExtra(String extra);

    String getLastActiveFragmentExtra();

    void setPortfolioRibbonDropdownOpened(boolean isExpanded);

    boolean isPortfolioRibbonDropdownOpened();

    /**
     * A Stream can be consumed only once, so each result must be iterated a single time. Each Pair
     * holds a String and a Boolean, and setPortfolioPages takes the same shape.
     */
    Stream<Pair<String, Boolean>> getPortfolioPages();

    void setPortfolioPages(Stream<Pair<String, Boolean>> value);

    void setImpactOrderEntryPricePanelExpanded(boolean isExpanded);

    boolean isImpactOrderEntryPricePanelExpanded();

    void setTradeLaunchpadWatchlist(String id);

    String getTradeLaunchpadWatchlist();

    void setTradeActionsExpanded(boolean value);

    boolean isTradeActionsExpanded();

    boolean isQuoteDetailsShowPnlPercent();

    void setQuoteDetailsShowPnlPercent(boolean val);

    void setOrdAnyMdSeen(boolean seen);

    boolean isOrdAnyMdSeen();

    void setPrivacyModeSnackbarMuted(boolean muted);

    boolean isPrivacyModeSnackbarMuted();

    void muteWebMessages();

    /**
     * Returns a boxed Long, so the type allows null, unlike the primitive long getters in this
     * interface.
     */
    Long getWebMessageMuteTime();

    void setMidpriceHelpShown(boolean show);

    boolean isMidpriceHelpShown();

    boolean isPushNotificationsEnabled();

    void setPushNotificationsEnabled(boolean isEnable);

    String getUserAccessRightsData();

    void setUserAccessRightsData(String values);

    boolean isFeedbackTooltipShown();

    void setFeedbackTooltipShown(boolean shown);

    void setOptionsToolsOpened(boolean opened);

    boolean isOptionsToolsOpened();

    void updateWatchlistChangeTimestamp();

    boolean hasBottomMenuTransactions();

    void setBottomMenuHasTransactions(boolean value);

    void setLastTradeSortId(String id);

    String getLastTradeSortId();

    String getContractClarificationTimestamp();

    void setContractClarificationTimestamp(String timestamp);

    void setPaperUserLoggedInAsApplicant(boolean value);

    void setDisplayCashRows(boolean value);

    boolean isDisplayCashRows();

    String getWatchlistMigrateSource();

    String getGcmRegistrationId();
}
