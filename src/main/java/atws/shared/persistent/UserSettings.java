/*
 * Declares the per-user settings contract on top of PersistentStorage. It pairs getters and
 * setters for display, trading, chart, notification, login and layout preferences, adds typed
 * accessors that use JSON, FieldRecord, ScannerFilter, ChartStyle and Stream values, and provides
 * reset and clear operations. Several members pair up across the interface, such as the chain
 * settings methods, the tab sets and the home fragment and main activity classes.
 */
package atws.shared.persistent;

import android.app.Activity;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import chart.ChartStyle;
import encoding.FieldRecord;
import scanner.ScannerFilter;
import search.SearchSections;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONObject;

public interface UserSettings extends PersistentStorage {
    String getAccountCode();

    boolean isAlertsOn();

    void setAlertSound(String value);

    boolean isBiometricLogin();

    void setBlurOnPause(boolean value);

    boolean isBookTraderMode();

    boolean isChartCrosshair();

    void setChartStyle(ChartStyle style);

    void setDarkTheme(boolean value);

    void dismissTooltips();

    void setDefaultExchange(String value);

    void setDisclaimerTime(long time);

    void setExpertMode(boolean value);

    List<String> getExchangeList();

    void setExtendedHours(boolean value);

    /**
     * LinkedHashSet keeps the tabs in insertion order and without duplicates, the same type that
     * getFavoriteTabs returns.
     */
    void setFavoriteTabs(LinkedHashSet<String> tabs);

    boolean isFractionsEnabled();

    String getFontSize();

    void setGreetingTime(long time);

    boolean isGridLines();

    void resetGestures();

    /**
     * Together with getChainCustomValues, getChainSettingsData and their save methods, this
     * matches the shape of ChainSettingsStorage's per-underlying, custom value and data methods,
     * with the same map types but no PersistentStorage2 argument.
     */
    Map<String, String> getUnderlyingChainSettings(String underlying);

    /**
     * Takes a Fragment subclass, while getHomeFragmentClass returns a raw Class, so callers of the
     * getter must cast before using the result as a fragment type.
     */
    void setHomeFragment(Class<? extends Fragment> fragmentClass);

    /**
     * Returns an org.json JSONObject; setHomeLayout takes the same type.
     */
    JSONObject getHomeLayout();

    void setHapticFeedback(boolean value);

    boolean isHighlightChanges();

    void setInlineNews(boolean value);

    void setIndexSymbol(String value);

    void setIntroShown(boolean value);

    void setJournalEnabled(boolean value);

    void setKeepScreenOn(boolean value);

    void clearJournal();

    void setTextScale(float scale);

    void setKeyboardShortcuts(boolean value);

    void setLanguageCode(String value);

    boolean isLandscapeMode();

    void resetLayout();

    String getMarketDataLine(String key);

    String getMarketDataMode();

    Class getMainActivityClass();

    void resetNotifications();

    void setNewsAlerts(boolean value);

    /**
     * Order defaults come back as a FieldRecord, the same numbered-field record type the
     * persistent items in this package encode with.
     */
    FieldRecord getOrderDefaults();

    LinkedHashSet<String> getOpenedTabs();

    void setPaperTrading(boolean value);

    boolean isPinLogin();

    void setPortfolioGrouping(boolean value);

    /**
     * Visibility is kept per SearchSections value and read back through isSearchSectionVisible.
     */
    void setSearchSectionVisible(SearchSections section, boolean visible);

    boolean isQuickTrade();

    void setQuoteFlash(boolean value);

    boolean isQuotePanelExpanded();

    void resetRecentSearches();

    boolean isRealtimeCharts();

    void refreshSettings();

    String getSelectedAccount();

    void setSelectedPage(String value);

    void setTickerTape(boolean value);

    /**
     * Returns a boxed Long, so unboxing a null result into long throws NullPointerException.
     */
    Long getTradeTimeout();

    void setTimeZone(String value);

    boolean isSearchSectionVisible(SearchSections section);

    void clearUsage();

    int getUpdateInterval();

    void resetUpdateInterval();

    Map<String, String> getChainCustomValues();

    void setVolumeBars(boolean value);

    long getVersionCheckTime();

    String getViewMode();

    String getWatchlistName();

    void setWatchlistSort(String value);

    void putWatchlistColumn(String key, String value);

    void setWidgetCount(int count);

    void setWidgetsEnabled(boolean value);

    void setExpiryFilter(String value);

    boolean isExpiryHidden();

    Map<String, String> getChainSettingsData();

    boolean isYieldShown();

    boolean isYearlyChart();

    boolean isFirstLaunch();

    void setLastScreen(String value);

    void setZoomEnabled(boolean value);

    boolean isZeroBalanceHidden();

    void setCompactRows(boolean value);

    String getActiveTab();

    boolean isAutoLogout();

    boolean isAutoRefresh();

    String getBrokerId();

    /**
     * Banner states map each BannerType to a boxed Boolean and are set back through
     * setBannerStates.
     */
    Map<BannerType, Boolean> getBannerStates();

    void setBannersEnabled(boolean value);

    boolean isBidAskShown();

    void setBaseCurrency(String value);

    String getCurrency();

    /**
     * A Stream of string and flag pairs can be consumed only once, so callers that need the states
     * twice must collect them first; setColumnStates takes the same shape.
     */
    Stream<Pair<String, Boolean>> getColumnStates();

    boolean isConfirmOrders();

    String getChartPeriod();

    void saveChainCustomValues(Map<String, String> values);

    void setDisplayName(String value);

    String getDateFormat();

    boolean isDebugMode();

    boolean isEulaAccepted();

    /**
     * Scanner filters are stored per string key and written through putScannerFilter.
     */
    ScannerFilter getScannerFilter(String key);

    void setEmail(String value);

    void setExchangeList(List<String> exchanges);

    boolean isEmailVerified();

    void setFastOrders(boolean value);

    LinkedHashSet<String> getFavoriteTabs();

    String getFeedbackText();

    void setFullScreen(boolean value);

    void setGraphsEnabled(boolean value);

    boolean isGuestMode();

    void setGroupByCurrency(boolean value);

    boolean isHintsShown();

    float getTextScale();

    void hideHints();

    void setHomeLayout(JSONObject layout);

    void initDefaults();

    ChartStyle getChartStyle();

    void putScannerFilter(String key, ScannerFilter filter);

    int getLaunchCount();

    void setKeepLoggedIn(boolean value);

    void setLockOnExit(boolean value);

    boolean isLocked();

    String getLocale();

    void setLimitPriceDefault(boolean value);

    long getLastLoginTime();

    String getLastLoginUser();

    long getLastSyncTime();

    String getMarketCode();

    void setMarketDepth(boolean value);

    boolean isMiniChart();

    void putSetting(String key, String value);

    void setNotificationSound(String value);

    boolean isNotificationsOn();

    boolean isNewsTicker();

    void setOpenedTabs(LinkedHashSet<String> tabs);

    void saveChainSettingsData(Map<String, String> values);

    void setOrderPreview(boolean value);

    void setOrderType(String value);

    String getOrderType();

    void setPositionsGrouped(boolean value);

    /**
     * Accepts only Activity subclasses, while getMainActivityClass returns a raw Class.
     */
    void setMainActivityClass(Class<? extends Activity> activityClass);

    void setQuickTrade(boolean value);

    Class getHomeFragmentClass();

    String getQuoteSource();

    boolean isQuoteDelayed();

    void setRefreshRate(int rate);

    boolean isRotationLocked();

    void setReminderTime(long time);

    void setColumnStates(Stream<Pair<String, Boolean>> states);

    int getSortOrder();

    boolean isSoundOn();

    String getStartPage();

    String getTheme();

    boolean isTradingEnabled();

    void setUserName(String value);

    void setUsageStats(boolean value);

    boolean updateAutoSync(boolean value);

    void saveUnderlyingChainSettings(String underlying, Map<String, String> values);

    void setWatchlistSync(boolean value);

    void setWidgetAutoUpdate(boolean value);

    boolean isWidgetVisible();

    boolean isExtendedQuotes();

    void setExchangeFilter(String value);

    void setLastVersion(String value);

    String getLastVersion();

    void setYieldShown(boolean value);

    boolean isYieldCurve();

    void resetTour();

    void setZoomControls(boolean value);

    boolean isTourCompleted();

    void setBannerStates(Map<BannerType, Boolean> states);
}
