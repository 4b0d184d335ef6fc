package atws.shared.persistent;

import android.content.Context;
import android.os.Build;

import account.AccountType;
import atws.shared.activity.login.LanguageUtil;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.columnchooser.ColumnChooserSettings;
import atws.shared.orders.PortfolioOrdersSortType;

import com.connection.connect.BaseConnectLogic;

import common.HostAddress;
import text.StringUtils;
import control.AppContext;
import control.AppFeatures;
import lorvavia.SettingsSource;
import uportfolio.PortfolioSorting;
import utils.AppLogger;
import utils.CredentialCodec;
import utils.Environment;

public class AppSettings extends PersistentStorage2 implements SettingsSource {
    public static AppSettings instance;

    public AppSettings(Context context) {
        super(context);
    }

    /**
     * The host a redirect moved the session to, for this run of the app only.
     */
    private String m_sessionOwner;

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
    }

    public static boolean isConfigFlagSet(String host) {
        return SharedPersistentStorage.getInstance().isConmanSslAccepted(host);
    }

    public static String getRedirectHostKey(AccountType accountType) {
        if (accountType.isFree()) {
            return "REDIRECT_HOST_FOR_FREE";
        } else if (accountType.isDemo()) {
            return "REDIRECT_HOST_FOR_DEMO";
        } else {
            return "REDIRECT_HOST_FOR_PAID";
        }
    }


    /**
     * @param owner the client whose session moved.
     * @param session the host the session moved to, or null when it is back on the gateway.
     */
    public void setSessionOwner(Object owner, String session) {
        m_sessionOwner = session;
        AppLogger.log("Session of " + owner.getClass().getSimpleName() + " on " + (session == null ? "the gateway" : session));
    }

    public String getSessionOwner() {
        return m_sessionOwner;
    }

    public boolean isNightlySet() {
        return contains("ALLOW_NIGHTLY");
    }

    /**
     * Redirects of the server are not followed.
     */
    public boolean isRedirectDisabled() {
        return getBooleanOrDefault("REDIRECT_DISABLED", false);
    }

    public String getCachedSsoParams() {
        return getString("CACHED_SSO_PARAMS");
    }

    public void setCachedSsoParams(String val) {
        putString("CACHED_SSO_PARAMS", val);
    }

    public int getDsaAdsShownCounter() {
        return getIntOrDefault("DSA_ADS_SHOWN_COUNTER", 0);
    }

    public void setDsaAdsShownCounter(int val) {
        putInt("DSA_ADS_SHOWN_COUNTER", val);
    }

    public void setImpactBuildSimulation(boolean aFlag) {
        putBoolean("IMPACT_BUILD_SIMULATION", aFlag);
    }

    public boolean isImpactBuildSimulation() {
        return getBooleanOrDefault("IMPACT_BUILD_SIMULATION", false);
    }

    public boolean isPartnerBuildSimulation() {
        return getBooleanOrDefault("PARTNER_BUILD_SIMULATION", false);
    }

    public void setLastLoginIsDemo(boolean aIsDemo) {
        putBoolean("LAST_LOGIN_IS_DEMO", aIsDemo);
    }

    public boolean isLastLoginIsDemo() {
        return getBooleanOrDefault("LAST_LOGIN_IS_DEMO", false);
    }

    public boolean isPartitionInfoSeen() {
        return getBooleanOrDefault("PARTITION_INFO_SEEN", false);
    }

    public void setRestTelemetryUrl(String aUrl) {
        putString("REST_TELEMETRY_URL", aUrl);
    }

    /**
     * Returns the simulated GCM availability, or null if no simulation is configured.
     */
    public Boolean getSimGcmAvailability() {
        return getBooleanSetting("SIM_GCM_AVAILABILITY");
    }

    public boolean isWatermarkHidden() {
        return getBoolean("WATERMARK_HIDDEN");
    }

    public void setWatermarkHidden(boolean aValue) {
        putBoolean("WATERMARK_HIDDEN", aValue);
    }

    public boolean isPdfDeltaNeutral() {
        return getBooleanOrDefault("PDF_DELTA_NEUTRAL", true);
    }

    public String getReuters2NossoCustomUrl() {
        return getString("REUTERS2_NOSSO_CUSTOM_URL");
    }

    public void setReuters2NossoCustomUrl(String aUrl) {
        putString("REUTERS2_NOSSO_CUSTOM_URL", aUrl);
    }

    /**
     * Simulates the GCM availability of the platform.
     * 
     * @param aGcmAvailable simulated availability, or null to revoke a previous simulation.
     */
    public void setSimGcmAvailability(Boolean aGcmAvailable) {
        putNullableBoolean("SIM_GCM_AVAILABILITY", aGcmAvailable);
    }

    public String getWebViewVersion() {
        return getStringOrDefault("WEB_VIEW_VERSION", "Not found");
    }

    public void setWebViewVersion(String aVer) {
        putString("WEB_VIEW_VERSION", aVer);
    }

    public void setChartAnnotations(boolean aIsOn) {
        putBoolean("CHART_ANNOTATIONS", aIsOn);
    }

    public boolean isChartAnnotations() {
        return getBoolean("CHART_ANNOTATIONS");
    }

    public long getDsaAdsShownDate() {
        return getLong("DSA_ADS_SHOWN_DATE");
    }

    public void setDsaAdsShownDate(long val) {
        putLong("DSA_ADS_SHOWN_DATE", val);
    }

    public String getImpactOptionsColumnMode() {
        return getString("IMPACT_OPTIONS_COLUMN_MODE");
    }

    public void setImpactOptionsColumnMode(String aValue) {
        putString("IMPACT_OPTIONS_COLUMN_MODE", aValue);
    }

    public long getLastLoginTime() {
        return getLong("LAST_LOGIN_TIME");
    }

    public void setLastLoginTime(long aTime) {
        putLong("LAST_LOGIN_TIME", aTime);
    }

    public boolean isPdfIncludeStockLeg() {
        return getBooleanOrDefault("PDF_INCLUDE_STOCK_LEG", false);
    }

    public void setPdfIntroShown(boolean aIsOn) {
        putBoolean("PDF_INTRO_SHOWN", aIsOn);
    }

    public void setRtlFeatureIntroSeen(boolean aIsShown) {
        putBoolean("RTL_FEATURE_INTRO_SEEN", aIsShown);
    }

    public void setSimGcmRegistrationException(Boolean aGcmException) {
        putNullableBoolean("SIM_GCM_REGISTRATION_EXCEPTION", aGcmException);
    }

    public Boolean getSimGcmRegistrationException() {
        return getBooleanSetting("SIM_GCM_REGISTRATION_EXCEPTION");
    }

    public void setRtaoWelcomeScreen(boolean aIsShown) {
        putBoolean("RTAO_WELCOME_SCREEN", aIsShown);
    }

    public void setChartIndicators(boolean aIsOn) {
        putBoolean("CHART_INDICATORS", aIsOn);
    }

    public String getEmail() {
        return getString("EMAIL");
    }

    public boolean isDefaultToOptionsChain() {
        return getBoolean("DEFAULT_TO_OPTIONS_CHAIN");
    }

    public long getLastPingTime() {
        return getLong("LAST_PING_TIME");
    }

    public boolean isPdfIntroShown() {
        return getBooleanOrDefault("PDF_INTRO_SHOWN", true);
    }

    public boolean isRtlFeatureIntroSeen() {
        return getBooleanOrDefault("RTL_FEATURE_INTRO_SEEN", false);
    }

    public void setSimulateCcpPwdLogin(boolean aSimulate) {
        putBoolean("SIMULATE_CCP_PWD_LOGIN", aSimulate);
    }

    public boolean isRtaoWelcomeScreen() {
        return getBooleanOrDefault("RTAO_WELCOME_SCREEN", false);
    }

    public boolean isChartIndicators() {
        return getBooleanOrDefault("CHART_INDICATORS", true);
    }

    public void setEmail(String aEmail) {
        putString("EMAIL", aEmail);
    }

    public void setHideWeeklies(boolean aHide) {
        putBoolean("HIDE_WEEKLIES", aHide);
    }

    public void setLastPingTime(long aTime) {
        putLong("LAST_PING_TIME", aTime);
    }

    public String getPdfMaxLegs() {
        return getStringOrDefault("PDF_MAX_LEGS", "2");
    }

    public void setSaveUsername(boolean aSave) {
        putBoolean("SAVE_USERNAME", aSave);
    }

    public boolean isSimulateCcpPwdLogin() {
        return getBooleanOrDefault("SIMULATE_CCP_PWD_LOGIN", false);
    }

    public void setChartOrth(boolean aIsOn) {
        putBoolean("CHART_ORTH", aIsOn);
    }

    public String getFarm() {
        return getString("FARM");
    }

    public boolean isHideWeeklies() {
        return getBoolean("HIDE_WEEKLIES");
    }

    public String getLastUpgradeState() {
        return getString("LAST_UPGRADE_STATE");
    }

    public PortfolioOrdersSortType getPortfolioOrdersSortType() {
        return PortfolioOrdersSortType.getByCodeName(getStringOrDefault("PORTFOLIO_ORDERS_SORT_TYPE", PortfolioOrdersSortType.MOST_RECENT.codeName()));
    }

    public boolean isSaveUsername() {
        return getBooleanOrDefault("SAVE_USERNAME", AppFeatures.isSaveUsernameByDefault());
    }

    public String getSimulateSsoBaseUrl() {
        return getString("SIMULATE_SSO_BASE_URL");
    }

    public boolean isChartOrth() {
        return getBoolean("CHART_ORTH");
    }

    public void setFarm(String aFarm) {
        putString("FARM", aFarm);
    }

    public long getImpactWelcomeAbFeatureCheckTime() {
        return getLong("IMPACT_WELCOME_AB_FEATURE_CHECK_TIME");
    }

    public void setLastUpgradeState(String aState) {
        putString("LAST_UPGRADE_STATE", aState);
    }

    public void setPortfolioOrdersSortType(PortfolioOrdersSortType aValue) {
        putString("PORTFOLIO_ORDERS_SORT_TYPE", aValue.codeName());
    }

    public String getScanners() {
        return getString("SCANNERS");
    }

    public void setSimulateSsoBaseUrl(String aSimulateSsoBaseUrl) {
        putString("SIMULATE_SSO_BASE_URL", aSimulateSsoBaseUrl);
    }

    public String getDefaultChartPeriod() {
        return getChartPeriodOrDefault("2h");
    }

    public void setFirstChartStudyPreselected(boolean aValue) {
        putBoolean("FIRST_CHART_STUDY_PRESELECTED", aValue);
    }

    public void setImpactWelcomeAbFeatureCheckTime(long aValue) {
        putLong("IMPACT_WELCOME_AB_FEATURE_CHECK_TIME", aValue);
    }

    public void setLegacyContractDetailsInvoked(boolean aLegacyContractDetailsInvoked) {
        putBoolean("LEGACY_CONTRACT_DETAILS_INVOKED", aLegacyContractDetailsInvoked);
    }

    public int getPortfolioScreenMaxHeight() {
        return getIntOrDefault("PORTFOLIO_SCREEN_MAX_HEIGHT", -1);
    }

    public void setScanners(String aScanners) {
        putString("SCANNERS", aScanners);
    }

    public void setSimulateVulnerableDevice(boolean aValue) {
        putBoolean("SIMULATE_VULNERABLE_DEVICE", aValue);
    }

    public void setChartPeriod(String aPeriod) {
        putOrRemove("CHART_PERIOD", aPeriod);
    }

    public boolean isFirstChartStudyPreselected() {
        return getBoolean("FIRST_CHART_STUDY_PRESELECTED");
    }

    public void setIncreasedContrast(boolean increasedContrast) {
        putBoolean("INCREASED_CONTRAST", increasedContrast);
        ColumnChooserSettings.INSTANCE.onStyleChanged();
    }

    public boolean isLegacyContractDetailsInvoked() {
        return getBooleanOrDefault("LEGACY_CONTRACT_DETAILS_INVOKED", false);
    }

    public void setPortfolioScreenMaxHeight(int aValue) {
        putInt("PORTFOLIO_SCREEN_MAX_HEIGHT", aValue);
    }

    public String getServerBuildAndRev() {
        return getString("SERVER_BUILD_AND_REV");
    }

    public boolean isSimulateVulnerableDevice() {
        return getBooleanOrDefault("SIMULATE_VULNERABLE_DEVICE", false);
    }

    public String getChartPeriodChanger() {
        return getString("CHART_PERIOD_CHANGER");
    }

    public boolean isForceShowSsl() {
        return Environment.instance().isDevBuild() && getBooleanOrDefault("FORCE_SHOW_SSL", false);
    }

    public boolean isIncreasedContrast() {
        return getBooleanOrDefault("INCREASED_CONTRAST", false);
    }

    public void setLegacyMenuFeedbackShown(boolean aValue) {
        putBoolean("LEGACY_MENU_FEEDBACK_SHOWN", aValue);
    }

    public String getPortfolioSelectedTabName() {
        return getString("PORTFOLIO_SELECTED_TAB_NAME");
    }

    public void setServerBuildAndRev(String aValue) {
        putString("SERVER_BUILD_AND_REV", aValue);
    }

    public String getSimulatedAdid() {
        return getString("SIMULATED_ADID");
    }

    public void setChartPeriodChanger(String aPeriod) {
        putOrRemove("CHART_PERIOD_CHANGER", aPeriod);
    }

    public void setFutureRoll(boolean futureRoll) {
        putBoolean("FUTURE_ROLL", futureRoll);
    }

    public boolean isLegacyMenuFeedbackShown() {
        return getBooleanOrDefault("LEGACY_MENU_FEEDBACK_SHOWN", false);
    }

    public void setPortfolioSelectedTabName(String aValue) {
        putString("PORTFOLIO_SELECTED_TAB_NAME", aValue);
    }

    public String getBaseUrl(String aType) {
        return getString("BASE_URL_" + aType);
    }

    public void setSimulatedAdid(String aValue) {
        putString("SIMULATED_ADID", aValue);
    }

    public void setChartStudies(boolean aIsOn) {
        putBoolean("CHART_STUDIES", aIsOn);
    }

    public boolean isFutureRoll() {
        return getBooleanOrDefault("FUTURE_ROLL", true);
    }

    public final void dismissDeprecationBannerIfNewUser(boolean isNewUser) {
        if (isNewUser) {
            setNavMenuDeprecationBannerDismissed(true);
        }
    }

    public void setLegacyOptionChainsFirstTime(Boolean aValue) {
        putBoolean("LEGACY_OPTION_CHAINS_FIRST_TIME", aValue);
    }

    public PortfolioSorting getPortfolioSorting() {
        return PortfolioSorting.fromCodeName(getString("PORFOLIO_SORTING"));
    }

    public void setBaseUrl(String aType, String aUrl) {
        putString("BASE_URL_" + aType, aUrl);
    }

    public void setStoreDemoPwd(boolean aValue) {
        putBoolean("STORE_DEMO_PWD", aValue);
    }

    public String getAbFeatures() {
        return getString("AB_FEATURES");
    }

    public boolean isChartStudies() {
        return getBoolean("CHART_STUDIES");
    }

    public void setFxPortfolio(boolean aValue) {
        putBoolean("FX_PORTFOLIO", aValue);
    }

    // Missing keys are written to the shared instance with their current default values
    public void applyDefaultSettings() {
        if (!contains("POST_ORDER_STATUS_SCREEN")) {
            AppSettings settings = AppSettings.instance;
            settings.setPostOrderStatusScreen(settings.isPostOrderStatusScreen());
        }
        if (!contains("BASIC_DISPLAY_MODE")) {
            AppSettings settings = AppSettings.instance;
            settings.setBasicDisplayMode(settings.isBasicDisplayMode());
        }
        if (!contains("TRADING_VIEW_CHART")) {
            AppSettings settings = AppSettings.instance;
            settings.setTradingViewChart(settings.isTradingViewChart());
        }
        if (!contains("SHOW_POSITION_VALUE_IN_BASE_CURRENCY")) {
            AppSettings settings = AppSettings.instance;
            settings.setShowPositionValueInBaseCurrency(settings.isShowPositionValueInBaseCurrency());
        }
        if (!contains("BEEP_FORTRADE")) {
            AppSettings settings = AppSettings.instance;
            settings.setBeepFortrade(settings.isBeepFortrade());
        }
        if (!contains("SAVE_USERNAME")) {
            AppSettings settings = AppSettings.instance;
            settings.setSaveUsername(settings.isSaveUsername());
        }
        if (!contains("AUTO_RECONNECT")) {
            AppSettings settings = AppSettings.instance;
            settings.setAutoReconnect(settings.isAutoReconnect());
        }
        if (!contains("FUTURE_ROLL")) {
            AppSettings settings = AppSettings.instance;
            settings.setFutureRoll(settings.isFutureRoll());
        }
    }

    public boolean isLegacyOptionChainsFirstTime() {
        return getBooleanOrDefault("LEGACY_OPTION_CHAINS_FIRST_TIME", true);
    }

    public void setPortfolioSorting(PortfolioSorting aSorting, boolean aAscending, boolean aAbs) {
        putString("PORFOLIO_SORTING", aSorting.codeName());
        putBoolean("PORFOLIO_SORTING_ASCENDING", aAscending);
        putBoolean("PORTFOLIO_SORTING_ABS", aAbs);
    }

    public void setServiceAgreementAccepted(boolean aAccepted) {
        putBoolean("SERVICE_AGREEMENT_ACCEPTED", aAccepted);
    }

    public boolean isStoreDemoPwd() {
        return getBooleanOrDefault("STORE_DEMO_PWD", false);
    }

    public void setAbFeatures(String aValue) {
        putString("AB_FEATURES", aValue);
    }

    public String getChartStudyConfig() {
        return getString("CHART_STUDY_CONFIG");
    }

    public boolean isFxPortfolio() {
        return getBooleanOrDefault("FX_PORTFOLIO", true);
    }

    public void applyUpgradeState(BaseTwsPlatform.UpgradeState aUpgradeState) {
        final boolean isNewUser = aUpgradeState == BaseTwsPlatform.UpgradeState.NEW_USER;
        initTicksColorSchema(isNewUser);
        resetLegacyOptionChains();
        applyNewUserServeFlags(isNewUser);
        initQd4ItemsHighlight(aUpgradeState);
        applyNewUserLargerCharts(isNewUser);
        dismissDeprecationBannerIfNewUser(isNewUser);
    }

    public boolean isLiteProIconAllowed() {
        return getBooleanOrDefault("LITE_PRO_ICON_ALLOWED", false);
    }

    public boolean isPortfolioSortingAbs() {
        return getBooleanOrDefault("PORTFOLIO_SORTING_ABS", false);
    }

    public boolean isServiceAgreementAccepted() {
        return getBoolean("SERVICE_AGREEMENT_ACCEPTED");
    }

    public void setSuppressRatingWizard(boolean aValue) {
        putBoolean("SUPPRESS_RATING_WIZARD", aValue);
    }

    public String getAccountTabName() {
        return getStringOrDefault("ACCOUNT_TAB_NAME", null);
    }

    /**
     * The ids of the chart studies the configurations offer, joined by commas.
     */
    public void setStudyIds(String aIds) {
        putOrRemove("CHART_STUDY_IDS", aIds);
    }

    /**
     * The chart studies' parameters, as the configurations give them.
     */
    public void setStudyParams(String aParams) {
        putOrRemove("CHART_STUDY_PARAMS", aParams);
    }

    public void setChartStudyConfig(String aValue) {
        putString("CHART_STUDY_CONFIG", aValue);
    }

    public String getFyiSystemNotifyIds() {
        return getStringOrDefault("FYI_SYSTEM_NOTIFY_IDS", "");
    }

    public final void initTicksColorSchema(boolean isNewUser) {
        if (isNewUser && !contains("TICK_COLORS_SCHEMA")) {
            setTicksColorSchema(((isNewUser && LanguageUtil.prefersInverseTicks())) ? TicksColorSchema.INVERSE : TicksColorSchema.REGULAR);
        }
    }

    public boolean isLiteUser() {
        return getBooleanOrDefault("LITE_USER", false);
    }

    public boolean isPorfolioSortingAscending() {
        return getBooleanOrDefault("PORFOLIO_SORTING_ASCENDING", false);
    }

    public void setAnalyticsEventsReported(String aEventNameSuffix, boolean aEventFlag) {
        putBoolean("ANALYTICS_EVENTS_REPORTED_" + aEventNameSuffix, aEventFlag);
    }

    public boolean isSuppressRatingWizard() {
        return getBooleanOrDefault("SUPPRESS_RATING_WIZARD", false);
    }

    public void setAccountTabName(String aValue) {
        putString("ACCOUNT_TAB_NAME", aValue);
    }

    public String getChartStudyGroupConfig() {
        return getString("CHART_STUDY_GROUP_CONFIG");
    }

    public void setFyiSystemNotifyIds(String aValue) {
        putString("FYI_SYSTEM_NOTIFY_IDS", aValue);
    }

    public final void applyNewUserLargerCharts(boolean isNewUser) {
        if (isNewUser) {
            setLargerCharts(true);
        }
    }

    public String getLogUploadKey() {
        return getString("LOG_UPLOAD_KEY");
    }

    public void setPostOrderStatusScreen(boolean aFlag) {
        putBoolean("POST_ORDER_STATUS_SCREEN", aFlag);
    }

    public void enableUserSpecificWatchlists() {
        putBoolean("USER_SPECIFIC_WATCHLISTS", true);
    }

    public String getSwitchingColumnConfig() {
        return getString("SWITCHING_COLUMN_CONFIG");
    }

    public void addDomainCameraPermission(String aDomain) {
        if (StringUtils.isNotEmpty(aDomain)) {
            String permittedDomains = getString("DOMAIN_CAMERA_PERMISSIONS");
            if (StringUtils.isEmpty(permittedDomains)) {
                putString("DOMAIN_CAMERA_PERMISSIONS", aDomain);
            } else if (!containsDomain(permittedDomains, aDomain)) {
                putString("DOMAIN_CAMERA_PERMISSIONS", permittedDomains + "\u0001" + aDomain);
            }
        }
    }

    public void setChartStudyGroupConfig(String aValue) {
        putString("CHART_STUDY_GROUP_CONFIG", aValue);
    }

    public long getGcmToIbpush() {
        return getLong("GCM_TO_IBPUSH");
    }

    public void updateLiteFlags() {
        final AppFeatures appFeatures = AppContext.instance().features();
        if (appFeatures != null && appFeatures.isLiteInfoAvailable()) {
            if (appFeatures.isProIconAllowed()) {
                putBoolean("LITE_PRO_ICON_ALLOWED", true);
            }
            putBoolean("LITE_USER", appFeatures.isLiteUser());
        }
    }

    public void setLogUploadKey(String aKey) {
        if (StringUtils.isNotEmpty(aKey)) {
            putString("LOG_UPLOAD_KEY", aKey);
        }
    }

    public boolean isPostOrderStatusScreen() {
        return getBooleanOrDefault("POST_ORDER_STATUS_SCREEN", true);
    }

    public void setShowAllOrders(boolean aFlag) {
        putBoolean("SHOW_ALL_ORDERS", aFlag);
    }

    public void setSwitchingColumnConfig(String aValue) {
        putString("SWITCHING_COLUMN_CONFIG", aValue);
    }

    public String getAdid() {
        if (Environment.instance().isDebugBuild()) {
            final String simulatedAdid = getSimulatedAdid();
            if (StringUtils.isNotEmpty(simulatedAdid)) {
                return simulatedAdid;
            }
        }
        return getString("ADID");
    }

    public String getChartType() {
        return getString("CHART_TYPE");
    }

    public void setGcmToIbpush(long aDate) {
        putLong("GCM_TO_IBPUSH", aDate);
    }

    public final void applyNewUserServeFlags(boolean newUser) {
        if (newUser) {
            setServeOptIn(false);
            setServeRevertToast(false);
        }
    }

    public String getLogUploadUrl() {
        return getString("LOG_UPLOAD_URL");
    }

    public void setPostTradeShowMoreDetails(boolean aFlag) {
        putBoolean("POST_TRADE_SHOW_MORE_DETAILS", aFlag);
    }

    public boolean isShowAllOrders() {
        return getBooleanOrDefault("SHOW_ALL_ORDERS", false);
    }

    public void setSyncColumnsLayout(boolean aFlag) {
        putBoolean("SYNC_COLUMNS_LAYOUT", aFlag);
    }

    public void setAdid(String aAdid) {
        putString("ADID", aAdid);
    }

    public void setChartType(String aType) {
        putString("CHART_TYPE", aType);
    }

    public String getGenerateKeysFatalErrorSimulation() {
        return getString("GENERATE_KEYS_FATAL_ERROR_SIMULATION");
    }

    public final void initQd4ItemsHighlight(BaseTwsPlatform.UpgradeState aUpgradeState) {
        if (getIntOrDefault("QD4_ITEMS_HIGHLIGHT", -1) == -1) {
            putInt("QD4_ITEMS_HIGHLIGHT", aUpgradeState == BaseTwsPlatform.UpgradeState.UPGRADE ? 7 : 0);
        }
    }

    public void setLogUploadUrl(String aUrl) {
        putString("LOG_UPLOAD_URL", aUrl);
    }

    public boolean isPostTradeShowMoreDetails() {
        return getBooleanOrDefault("POST_TRADE_SHOW_MORE_DETAILS", true);
    }

    public boolean shouldShowCompanyName() {
        return AppFeatures.isCompanyNameAlwaysShown() || getBooleanOrDefault("SHOW_COMPANY_NAME", false);
    }

    public boolean isSyncColumnsLayout() {
        return getBooleanOrDefault("SYNC_COLUMNS_LAYOUT", true);
    }

    public void setAllowFxPreciseOrders(boolean aFlag) {
        putBoolean("ALLOW_FX_PRECISE_ORDERS", aFlag);
    }

    public String getChartUserStudiesConfig() {
        return getString("CHART_USER_STUDIES_CONFIG");
    }

    public void setGenerateKeysFatalErrorSimulation(String aValue) {
        putString("GENERATE_KEYS_FATAL_ERROR_SIMULATION", aValue);
    }

    public final void resetLegacyOptionChains() {
        final String upgradeState = getLastUpgradeState();

        if (upgradeState != null) {
            if (upgradeState.equals(BaseTwsPlatform.UpgradeState.NEW_USER.codeName())) {
                putBoolean("LEGACY_OPTION_CHAINS_FIRST_TIME", false);
            }
            putBoolean("SHOW_LEGACY_OPTION_CHAINS", false);
        }
    }

    public String getMac() {
        return getString("MAC");
    }

    public void setPriceChartInOe(boolean aFlag) {
        putBoolean("PRICE_CHART_IN_OE", aFlag);
    }

    public void setShowFullScreenTvChartTooltip(boolean aFlag) {
        putBoolean("SHOW_FULL_SCREEN_TV_CHART_TOOLTIP", aFlag);
    }

    public void setSystemFonts(boolean aFlag) {
        putBoolean("SYSTEM_FONTS", aFlag);
    }

    public boolean isAllowFxPreciseOrders() {
        return !AppFeatures.isFxPrecisionDisabled() && getBooleanOrDefault("ALLOW_FX_PRECISE_ORDERS", false);
    }

    public void setChartUserStudiesConfig(String aValue) {
        putString("CHART_USER_STUDIES_CONFIG", aValue);
    }

    public boolean isAnalyticsEventsReported(String aEventNameSuffix) {
        return getBooleanOrDefault("ANALYTICS_EVENTS_REPORTED_" + aEventNameSuffix, false);
    }

    public void setMtaCreated(boolean aValue) {
        putBoolean("MTA_CREATED", aValue);
    }

    public void setMac(String aValue) {
        putString("MAC", aValue);
    }

    public boolean isPriceChartInOe() {
        return getBooleanOrDefault("PRICE_CHART_IN_OE", true);
    }

    public boolean isShowFullScreenTvChartTooltip() {
        return getBooleanOrDefault("SHOW_FULL_SCREEN_TV_CHART_TOOLTIP", true);
    }

    public boolean isSystemFonts() {
        return getBooleanOrDefault("SYSTEM_FONTS", false);
    }

    public void setAllowHotbackup(boolean aValue) {
        putBoolean("ALLOW_HOTBACKUP", aValue);
    }

    public void applyStartupMigrations() {
        migrateUsernames();
        cleanupInvalidRedirectHosts();
        applyDefaultSettings();
    }

    public final Boolean getBooleanSetting(String key) {
        final String value = getString(key);
        if (StringUtils.areEqual(value, Boolean.TRUE.toString())) {
            return Boolean.TRUE;
        } else if (StringUtils.areEqual(value, Boolean.FALSE.toString())) {
            return Boolean.FALSE;
        } else {
            return null;
        }
    }

    public boolean isMtaCreated() {
        return getBoolean("MTA_CREATED");
    }

    public final void migrateUsernames() {
        if (contains("USERNAME")) {
            // transform username to be encoded
            final String uname = getString("USERNAME");
            if (StringUtils.isNotEmpty(uname) && Environment.instance() != null) {
                setUname(uname);
            }
            remove("USERNAME");
        }

        if (contains("RO_USER")) {
            final String roUser = getString("RO_USER");
            if (StringUtils.isNotEmpty(roUser) && Environment.instance() != null) {
                setReadOnlyUsername(roUser);
            }
            remove("RO_USER");
        }
    }

    public void setPrivacyMode(boolean aValue) {
        IUserPersistentStorage settings = UserPersistentStorage.getInstance();
        if (settings != null) {
            settings.setPrivacyModeApplied(false);
        }

        putBoolean("PRIVACY_MODE", aValue);
    }

    public void setShowFxPrecision(boolean aFlag) {
        putBoolean("SHOW_FX_PRECISION", aFlag);
    }

    public String getTaxlotNossoCustomUrl() {
        return getString("TAXLOT_NOSSO_CUSTOM_URL");
    }

    public boolean isAllowHotbackup() {
        return getBooleanOrDefault("ALLOW_HOTBACKUP", true);
    }

    public final void cleanupInvalidRedirectHosts() {
        for (BaseConnectLogic.RedirectHost redirectHostType : BaseConnectLogic.REDIRECT_HOSTS) {
            final String host = getString(redirectHostType.settingKey());
            if (StringUtils.isNotEmpty(host)) {
                HostAddress redirectHostUrl = null;
                try {
                    redirectHostUrl = BaseConnectLogic.parseHostAddress(host);
                } catch (Throwable t) {
                    // Redirect host is invalid
                }
                if (redirectHostUrl == null) {
                    instance.remove(redirectHostType.settingKey());
                    AppLogger.log(String.format("Config.cleanupInvalidRedirectHosts:removed invalid redirect host %s->\"%s\"", redirectHostType.settingKey(), host));
                }
            }
        }
    }

    public String getChartPeriodOrDefault(String aDefault) {
        return getStringOrDefault("CHART_PERIOD", aDefault);
    }

    public boolean isInverseTicksColorSchema() {
        return getTicksColorSchema() == TicksColorSchema.INVERSE;
    }

    public void setMiscUrlsRestSync(boolean aFlag) {
        putBoolean("MISC_URLS_REST_SYNC", aFlag);
    }

    /**
     * The settings screen leaves out the account's settings.
     */
    public boolean hideAccountSettings() {
        return getBooleanOrDefault("HIDE_ACCOUNT_SETTINGS", false);
    }

    /**
     * The account's values are hidden: the privacy mode is on.
     */
    public boolean isValueHidden() {
        return isPrivacyMode();
    }

    public boolean isPrivacyMode() {
        return getBooleanOrDefault("PRIVACY_MODE", false) && AppFeatures.privacyMode.isEnabled(true);
    }

    public boolean isShowFxPrecision() {
        return !AppFeatures.isFxPrecisionDisabled() && getBooleanOrDefault("SHOW_FX_PRECISION", false);
    }

    public void setTaxlotNossoCustomUrl(String aUrl) {
        putString("TAXLOT_NOSSO_CUSTOM_URL", aUrl);
    }

    public boolean is3rdPartyLogin() {
        return getBooleanOrDefault("3RD_PARTY_LOGIN", true);
    }

    public void set3rdPartyLogin(boolean aIs3rdPartyLogin) {
        putBoolean("3RD_PARTY_LOGIN", aIs3rdPartyLogin);
    }

    public void setComboPositionsEnabled(Boolean aEnabled) {
        putBoolean("COMBO_POSITIONS_ENABLED", aEnabled);
    }

    public void setGlobalTraderSimulation(boolean aValue) {
        putBoolean("GLOBAL_TRADER_SIMULATION", aValue);
    }

    public void setLorvaViaInNavmenu(boolean aEnabled) {
        putBoolean("IB_KEY_IN_NAVMENU", aEnabled);
    }

    public boolean isMiscUrlsRestSync() {
        return getBooleanOrDefault("MISC_URLS_REST_SYNC", false);
    }

    public void setPushIdToTelemetryReported(boolean aFlag) {
        putBoolean("PUSH_ID_TO_TELEMETRY_REPORTED", aFlag);
    }

    public void setShowLegacyContractDetails(boolean aFlag) {
        putBoolean("SHOW_LEGACY_CONTRACT_DETAILS", aFlag);
    }

    public String getTheme() {
        return getStringOrDefault("THEME", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !AppFeatures.isSystemThemeDisabled() ? "2" : "0");
    }

    public boolean isComboPositionsEnabled() {
        return getBooleanOrDefault("COMBO_POSITIONS_ENABLED", true);
    }

    public boolean isGlobalTraderSimulation() {
        return getBooleanOrDefault("GLOBAL_TRADER_SIMULATION", false);
    }

    public boolean isLorvaViaInNavmenu() {
        return getBooleanOrDefault("IB_KEY_IN_NAVMENU", true);
    }

    public long getMiscUrlsUpdateTime() {
        return getLongOrDefault("MISC_URLS_UPDATE_TIME", 0L);
    }

    public boolean isPushIdToTelemetryReported() {
        return getBoolean("PUSH_ID_TO_TELEMETRY_REPORTED");
    }

    public boolean isShowLegacyContractDetails() {
        return getBooleanOrDefault("SHOW_LEGACY_CONTRACT_DETAILS", false);
    }

    public void setTheme(String aTheme) {
        putString("THEME", aTheme);

        ColumnChooserSettings.INSTANCE.onStyleChanged();
    }

    /**
     * @return true if the uuid has been marked as changed.
     */
    @Override
    public boolean isUuidChanged() {
        return getBoolean("UUID_CHANGED");
    }

    public void setAllowNightly(boolean aFlag) {
        putBoolean("ALLOW_NIGHTLY", aFlag);
    }

    public boolean isDomainCameraPermitted(String aDomain) {
        return containsDomain(getString("DOMAIN_CAMERA_PERMISSIONS"), aDomain);
    }

    public void setLorvaViaQaMode(boolean aSimulate) {
        putBoolean("IB_KEY_QA_MODE", aSimulate);
    }

    public void setMiscUrlsUpdateTime(long aTimestamp) {
        putLong("MISC_URLS_UPDATE_TIME", aTimestamp);
    }

    // A null value is stored as "?"
    public final void putNullableBoolean(String key, Boolean value) {
        putString(key, value == null ? "?" : value.toString());
    }

    public void setShowLegacyMenu(boolean aFlag) {
        putBoolean("SHOW_LEGACY_MENU", aFlag);
        AppContext.instance().menuSettings().setShowLegacyMenu(aFlag);
    }

    public void setTicksColorSchema(TicksColorSchema aSchema) {
        putString("TICK_COLORS_SCHEMA", aSchema.codeName());
        ColumnChooserSettings.INSTANCE.onStyleChanged();
    }

    @Override
    public int getLorvaViaSleep() {
        return getInt("IB_KEY_SLEEP");
    }

    public boolean isAllowNightly() {
        return getBoolean("ALLOW_NIGHTLY");
    }

    public int getContractDetailsShownCounter() {
        return getInt("CONTRACT_DETAILS_SHOWN_COUNTER");
    }

    // Domains are stored as one string separated by \u0001
    public final boolean containsDomain(String aDomains, String aDomain) {
        if (StringUtils.isEmpty(aDomain) || StringUtils.isEmpty(aDomains)) {
            return false;
        }
        for (String domain : aDomains.split("\u0001")) {
            if (StringUtils.areEqual(aDomain, domain)) {
                return true;
            }
        }
        return false;
    }

    public void setLorvaViaSimulateChangeUuid(boolean aSimulate) {
        putBoolean("IB_KEY_SIMULATE_CHANGE_UUID", aSimulate);
    }

    public String getMtaNotChecked() {
        return getString("MTA_NOT_CHECKED");
    }

    // An empty value removes the setting
    public final void putOrRemove(String setting, String period) {
        if (!StringUtils.isEmpty(period)) {
            putString(setting, period);
        } else {
            remove(setting);
        }
    }

    public void setNotificationPermissionDenied(boolean denied) {
        putBoolean("NOTIFICATION_PERMISSION_DENIED", denied);
    }

    public boolean isNotificationPermissionDenied() {
        return getBooleanOrDefault("NOTIFICATION_PERMISSION_DENIED", false);
    }

    /**
     * The back key on a main page opens the navigation menu instead of asking to exit.
     */
    public boolean openNavMenuOnBack() {
        return getBooleanOrDefault("OPEN_NAV_MENU_ON_BACK", false);
    }

    public boolean isLegacyMenuShown() {
        return !AppFeatures.isNewMenuAvailable() || getBooleanOrDefault("SHOW_LEGACY_MENU", false);
    }

    public TicksColorSchema getTicksColorSchema() {
        TicksColorSchema colorSchema = TicksColorSchema.byCodeName(getString("TICK_COLORS_SCHEMA"));
        return colorSchema != null ? colorSchema : TicksColorSchema.REGULAR;
    }

    @Override
    public boolean isLorvaViaQaMode() {
        return getBoolean("IB_KEY_QA_MODE");
    }

    public void setAqaMode(boolean aFlag) {
        putBoolean("AQA_MODE", aFlag);
    }

    public void setContractDetailsShownCounter(int aCounter) {
        putInt("CONTRACT_DETAILS_SHOWN_COUNTER", aCounter);
    }

    public void setHsbcBuildSimulation(boolean aValue) {
        putBoolean("HSBC_BUILD_SIMULATION", aValue);
    }

    public boolean isLorvaViaSimulateChangeUuid() {
        return getBoolean("IB_KEY_SIMULATE_CHANGE_UUID");
    }

    public void setMtaNotChecked(String aValue) {
        putString("MTA_NOT_CHECKED", aValue);
    }

    public int getQd4ItemsHighlight() {
        return getIntOrDefault("QD4_ITEMS_HIGHLIGHT", 0);
    }

    public void setShowLegacyOptionChains(Boolean aValue) {
        putBoolean("SHOW_LEGACY_OPTION_CHAINS", aValue);
    }

    @Deprecated
    public String getTimeZone() {
        return getStringOrDefault("TIME_ZONE", "ROLLING_TIME_ZONE");
    }

    @Override
    public boolean isLorvaViaSimulateSlowRecoveryCheck() {
        return getBoolean("IB_KEY_SIMULATE_SLOW_RECOVERY_CHECK");
    }

    public boolean isAqaMode() {
        return getBoolean("AQA_MODE");
    }

    public String getConverterChartPeriod() {
        return getString("CONVERTER_CHART_PERIOD");
    }

    public boolean isHsbcBuildSimulation() {
        return getBooleanOrDefault("HSBC_BUILD_SIMULATION", false);
    }

    public void setLorvaViaSimulateEligibleUuid(boolean aSimulate) {
        putBoolean("IB_KEY_SIMULATE_ELIGIBLE_UUID", aSimulate);
    }

    public void setMtaShown(boolean aValue) {
        putBoolean("MTA_SHOWN", aValue);
    }

    public int getQuotesPageIndex() {
        return getInt("QUOTES_PAGE_INDEX");
    }

    public boolean isShowLegacyOptionChains() {
        return getBooleanOrDefault("SHOW_LEGACY_OPTION_CHAINS", false);
    }

    @Deprecated
    public void setTimeZone(String aTimeZone) {
        putString("TIME_ZONE", aTimeZone);
    }

    @Override
    public void resetLorvaViaState() {
        setLorvaViaRecoveryDialogDeclined(false);
        setLorvaViaSimulateChangeUuid(false);
        setLorvaViaSimulateEligibleUuid(false);
        setUuidChanged(false);
        setLorvaViaUuidRecoveryDeclined(false);
        setLorvaViaSleep(0);
    }

    public void setAskIbotInOe(boolean aFlag) {
        putBoolean("ASK_IBOT_IN_OE", aFlag);
    }

    public void setConverterChartPeriod(String aPeriod) {
        putOrRemove("CONVERTER_CHART_PERIOD", aPeriod);
    }

    public String getHsbcEnvironment() {
        return getStringOrDefault("HSBC_ENVIRONMENT", "hsbc-prod");
    }

    public boolean isLorvaViaSimulateEligibleUuid() {
        return getBoolean("IB_KEY_SIMULATE_ELIGIBLE_UUID");
    }

    public void setNavMenuDeprecationBannerDismissed(boolean aValue) {
        putBoolean("NAV_MENU_DEPRECATION_BANNER_DISMISSED", aValue);
    }

    public void setQuotesPageIndex(int aIndex) {
        putInt("QUOTES_PAGE_INDEX", aIndex);
    }

    public void setShowLiveOrders(boolean aFlag) {
        putBoolean("SHOW_LIVE_ORDERS", aFlag);
    }

    public void setTradingViewChart(boolean aFlag) {
        putBoolean("TRADING_VIEW_CHART", aFlag);
    }

    @Override
    public boolean isExtendedLog() {
        return getBoolean("EXTENDED_LOG");
    }

    public boolean isAskIbotInOe() {
        return getBooleanOrDefault("ASK_IBOT_IN_OE", true);
    }

    public String getCqeCache() {
        return getString("CQE_CACHE");
    }

    public void setHsbcEnvironment(String aEnvironment) {
        putString("HSBC_ENVIRONMENT", aEnvironment);
    }

    public void setLorvaViaSimulateLegacyLorvaviaPresent(boolean aSimulate) {
        putBoolean("IB_KEY_SIMULATE_LEGACY_LORVAVIA_PRESENT", aSimulate);
    }

    public boolean isNavMenuDeprecationBannerDismissed() {
        return getBooleanOrDefault("NAV_MENU_DEPRECATION_BANNER_DISMISSED", false);
    }

    public long getRatingWizardShowTime() {
        return getLongOrDefault("RATING_WIZARD_SHOW_TIME", 0L);
    }

    public boolean isShowLiveOrders() {
        return getBooleanOrDefault("SHOW_LIVE_ORDERS", true);
    }

    public boolean isTradingViewChart() {
        return getBooleanOrDefault("TRADING_VIEW_CHART", true);
    }

    @Override
    public void setLorvaViaUuidRecoveryDeclined(boolean aDeclined) {
        putBoolean("IB_KEY_UUID_RECOVERY_DECLINED", aDeclined);
    }

    public void setAutoReconnect(boolean aValue) {
        putBoolean("AUTO_RECONNECT", aValue);
    }

    public void setCqeCache(String aEncodedCache) {
        putString("CQE_CACHE", aEncodedCache);
    }

    public String getLorvaViaCheckDefaultAccount() {
        return getString("IB_KEY_CHECK_DEFAULT_ACCOUNT");
    }

    public boolean isLorvaViaSimulateLegacyLorvaviaPresent() {
        return getBoolean("IB_KEY_SIMULATE_LEGACY_LORVAVIA_PRESENT");
    }

    public void setNavMenuHint(boolean aHinted) {
        putBoolean("NAV_MENU_HINT", aHinted);
    }

    public void setRatingWizardShowTime(long val) {
        putLong("RATING_WIZARD_SHOW_TIME", val);
    }

    public void setShowMenuBack(boolean aFlag) {
        putString("SHOW_MENU_BACK", Boolean.toString(aFlag));
    }

    public void setTvChartAdChecked(boolean aChecked) {
        putBoolean("TV_CHART_AD_CHECKED", aChecked);
    }

    @Override
    public void setUuidChanged(boolean changed) {
        putBoolean("UUID_CHANGED", changed);
    }

    public boolean isAutoReconnect() {
        return getBooleanOrDefault("AUTO_RECONNECT", true);
    }

    public void setCrashOnInit(boolean aFlag) {
        putBoolean("CRASH_ON_INIT", aFlag);
    }

    public void setLorvaViaCheckDefaultAccount(String aAccount) {
        putString("IB_KEY_CHECK_DEFAULT_ACCOUNT", aAccount);
    }

    public void setLorvaViaSimulateSlowRecoveryCheck(boolean aSimulate) {
        putBoolean("IB_KEY_SIMULATE_SLOW_RECOVERY_CHECK", aSimulate);
    }

    public boolean isNavMenuHint() {
        return getBooleanOrDefault("NAV_MENU_HINT", false);
    }

    public void setReadOnlyAccessAdShown(boolean aShown) {
        putBoolean("READ_ONLY_ACCESS_AD_SHOWN", aShown);
    }

    public boolean isShowMenuBack() {
        return Boolean.parseBoolean(getStringOrDefault("SHOW_MENU_BACK", Boolean.toString(false)));
    }

    public boolean isTvChartAdChecked() {
        return getBooleanOrDefault("TV_CHART_AD_CHECKED", false);
    }

    @Override
    public boolean isPublicNetwork() {
        return getBooleanOrDefault("PUBLIC_NETWORK", true);
    }

    public String getChartBarSize() {
        return getString("CHART_BAR_SIZE");
    }

    public void setChartBarSize(String aSize) {
        putOrRemove("CHART_BAR_SIZE", aSize);
    }

    public boolean isCrashOnInit() {
        return getBoolean("CRASH_ON_INIT");
    }

    public boolean isDebugKeys() {
        return getBoolean("DEBUG_KEYS");
    }

    public void setLorvaViaPinNumersOnly(boolean aNumbers) {
        putBoolean("IB_KEY_PIN_NUMERS_ONLY", aNumbers);
    }

    public void setPublicNetwork(boolean aIsPublicNetwork) {
        putBoolean("PUBLIC_NETWORK", aIsPublicNetwork);
    }

    public boolean isPaperTrading() {
        return getBooleanOrDefault("PAPER_TRADING", false);
    }

    public void setNoAndroidKeyStoreSimulation(boolean aVal) {
        putBoolean("NO_ANDROID_KEY_STORE_SIMULATION", aVal);
    }

    public boolean isReadOnlyAccessAdShown() {
        return getBooleanOrDefault("READ_ONLY_ACCESS_AD_SHOWN", false);
    }

    public String getReadOnlyUsername() {
        return CredentialCodec.decode(getString("RO_UNAME"));
    }

    public boolean isShowPortfolioPullDownBanner() {
        return getBooleanOrDefault("showPortfolioPullDownBanner", true);
    }

    public void setShowPortfolioPullDownBanner(boolean aShow) {
        putBoolean("showPortfolioPullDownBanner", aShow);
    }

    public String getUid() {
        return getString("UID");
    }

    public void setUid(String aUid) {
        putString("UID", aUid);
    }

    public boolean isLorvaViaPinNumersOnly() {
        return getBooleanOrDefault("IB_KEY_PIN_NUMERS_ONLY", true);
    }

    public boolean isLorvaViaUuidRecoveryDeclined() {
        return getBoolean("IB_KEY_UUID_RECOVERY_DECLINED");
    }

    public boolean isNoAndroidKeyStoreSimulation() {
        return getBooleanOrDefault("NO_ANDROID_KEY_STORE_SIMULATION", false);
    }

    public void setBasicDisplayMode(boolean aFlag) {
        putBoolean("BASIC_DISPLAY_MODE", aFlag);
    }

    public String getDefaultFullChartPeriod() {
        return getStringOrDefault("DEFAULT_FULL_CHART_PERIOD", "2h");
    }

    public void setLorvaViaRecoveryDialogDeclined(boolean aDeclined) {
        putBoolean("IB_KEY_RECOVERY_DIALOG_DECLINED", aDeclined);
    }

    public void setSdsaLandingAuthPreferred(boolean aFlag) {
        putBoolean("SDSA_LANDING_AUTH_PREFERRED", aFlag);
    }

    public void setNonSslConnectionAcceptedByUser(boolean aValue) {
        putBoolean("NON_SSL_CONNECTION_ACCEPTED_BY_USER", aValue);
    }

    public void setReadOnlyUsername(String aUser) {
        putString("RO_UNAME", CredentialCodec.encode(aUser));
    }

    public void setShowPositionValueInBaseCurrency(boolean aFlag) {
        putBoolean("SHOW_POSITION_VALUE_IN_BASE_CURRENCY", aFlag);
    }

    public boolean isBasicDisplayMode() {
        return getBooleanOrDefault("BASIC_DISPLAY_MODE", false);
    }

    public void setDefaultFullChartPeriod(String aPeriod) {
        putOrRemove("DEFAULT_FULL_CHART_PERIOD", aPeriod);
    }

    public boolean isLorvaViaRecoveryDialogDeclined() {
        return getBoolean("IB_KEY_RECOVERY_DIALOG_DECLINED");
    }

    public boolean isSdsaLandingAuthPreferred() {
        return getBooleanOrDefault("SDSA_LANDING_AUTH_PREFERRED", true);
    }

    public boolean isNonSslConnectionAcceptedByUser() {
        return getBooleanOrDefault("NON_SSL_CONNECTION_ACCEPTED_BY_USER", false);
    }

    public String getServerSetting(String aSetting) {
        return isNotUsingNearestServer() ? null : getString(aSetting);
    }

    public boolean isShowPositionValueInBaseCurrency() {
        return getBooleanOrDefault("SHOW_POSITION_VALUE_IN_BASE_CURRENCY", false);
    }

    public void setUpgradeReminderTime(long aTime) {
        putLong("UPGRADE_REMINDER_TIME", aTime);
    }

    public boolean isBeepFortrade() {
        return getBooleanOrDefault("BEEP_FORTRADE", true);
    }

    public boolean isDevBuild() {
        return getBooleanOrDefault("DEV_BUILD", false);
    }

    public void setBeepFortrade(boolean aFlag) {
        putBoolean("BEEP_FORTRADE", aFlag);
    }

    public void setDevBuild(boolean aFlag) {
        putBoolean("DEV_BUILD", aFlag);
    }

    public void setLorvaViaSleep(int aValue) {
        putInt("IB_KEY_SLEEP", aValue);
    }

    public String getLanguage() {
        return getString("LANGUAGE");
    }

    public void setLanguage(String aLanguage) {
        putString("LANGUAGE", aLanguage);
    }

    public boolean isOrderEditAccountData() {
        return getBooleanOrDefault("ORDER_EDIT_ACCOUNT_DATA", true);
    }

    public void setOrderEditAccountData(boolean aFlag) {
        putBoolean("ORDER_EDIT_ACCOUNT_DATA", aFlag);
    }

    public void setRedirectHost(AccountType aAccountType, String aValue) {
        putOrRemove(getRedirectHostKey(aAccountType), aValue);
    }

    public long getUpgradeReminderTime() {
        return getLong("UPGRADE_REMINDER_TIME");
    }

    public boolean isRecurringInvestmentsOrderAds() {
        return getBooleanOrDefault("RECURRING_INVESTMENTS_ORDER_ADS", true);
    }

    public void setRecurringInvestmentsOrderAds(boolean aFlag) {
        putBoolean("RECURRING_INVESTMENTS_ORDER_ADS", aFlag);
    }

    public void setUpgradeToShortTokenHashes(boolean aFlag) {
        putBoolean("UPGRADE_TO_SHORT_TOKEN_HASHES", aFlag);
    }

    public boolean isUpgradeToShortTokenHashes() {
        return getBooleanOrDefault("UPGRADE_TO_SHORT_TOKEN_HASHES", false);
    }

    public int getBingoShownCounter() {
        return getInt("BINGO_SHOWN_COUNTER");
    }

    public String getDeviceManufacture() {
        return getString("DEVICE_MANUFACTURE");
    }

    public boolean isIbPushDebugInNotificationBar() {
        return getBooleanOrDefault("IB_PUSH_DEBUG_IN_NOTIFICATION_BAR", Environment.instance().isDevBuild());
    }

    public void setIbPushDebugInNotificationBar(boolean aFlag) {
        putBoolean("IB_PUSH_DEBUG_IN_NOTIFICATION_BAR", aFlag);
    }

    public boolean isLanguageChanged() {
        return getBooleanOrDefault("LANGUAGE_CHANGED", false);
    }

    public void setLanguageChanged(boolean aFlag) {
        putBoolean("LANGUAGE_CHANGED", aFlag);
    }

    public String getOrdersTradesTabName() {
        return getStringOrDefault("ORDERS_TRADES_TAB_NAME", null);
    }

    public void setOrdersTradesTabName(String aOrdersTradesTabName) {
        putString("ORDERS_TRADES_TAB_NAME", aOrdersTradesTabName);
    }

    public boolean isRegisterFreeTrialAccountDialogShown() {
        return getBoolean("REGISTER_FREE_TRIAL_ACCOUNT_DIALOG_SHOWN");
    }

    public void setRegisterFreeTrialAccountDialogShown(boolean registerFreeTrialAccountDialogShown) {
        putBoolean("REGISTER_FREE_TRIAL_ACCOUNT_DIALOG_SHOWN", registerFreeTrialAccountDialogShown);
    }

    public boolean isRecurringInvestmentsPostTradeAds() {
        return getBooleanOrDefault("RECURRING_INVESTMENTS_POST_TRADE_ADS", true);
    }

    public void setRecurringInvestmentsPostTradeAds(boolean aFlag) {
        putBoolean("RECURRING_INVESTMENTS_POST_TRADE_ADS", aFlag);
    }

    public boolean isUseNsSecureConnect() {
        return getBooleanOrDefault("USE_NS_SECURE_CONNECT", !Environment.instance().isDevBuild());
    }

    public void setUseNsSecureConnect(boolean aFlag) {
        putBoolean("USE_NS_SECURE_CONNECT", aFlag);
    }

    public int getBookTraderFont() {
        return getInt("BOOK_TRADER_FONT");
    }

    public void setBingoShownCounter(int aValue) {
        putInt("BINGO_SHOWN_COUNTER", aValue);
    }

    public void setShowTvChartTooltip(boolean aFlag) {
        putBoolean("SHOW_TV_CHART_TOOLTIP", aFlag);
    }

    public String getDeviceVer() {
        return getString("DEVICE_VER");
    }

    public boolean isDhAuthFailSimulation() {
        return getBooleanOrDefault("DH_AUTH_FAIL_SIMULATION", false);
    }

    public void setDhAuthFailSimulation(boolean aFlag) {
        putBoolean("DH_AUTH_FAIL_SIMULATION", aFlag);
    }

    public void setEnableIbPush(boolean aFlag) {
        putBoolean("ENABLE_IB_PUSH", aFlag);
    }

    public boolean isEnableIbPush() {
        return getBooleanOrDefault("ENABLE_IB_PUSH", false);
    }

    public void setLanguageEnabled(boolean aFlag) {
        putBoolean("LANGUAGE_ENABLED", aFlag);
    }

    public boolean isLanguageEnabled() {
        return getBooleanOrDefault("LANGUAGE_ENABLED", true);
    }

    public void setBookTraderFont(int aValue) {
        putInt("BOOK_TRADER_FONT", aValue);
    }

    public String getOsApiVersion() {
        return getString("OS_API_VERSION");
    }

    public boolean isEnableReadOnlyLogin() {
        return getBooleanOrDefault("ENABLE_READ_ONLY_LOGIN", false);
    }

    public void setEnableReadOnlyLogin(boolean aEnable) {
        putBoolean("ENABLE_READ_ONLY_LOGIN", aEnable);
    }

    public void setOsApiVersion(String aValue) {
        putString("OS_API_VERSION", aValue);
    }

    public boolean isServeRevertToast() {
        return getBooleanOrDefault("SERVE_REVERT_TOAST", true);
    }

    public boolean shouldUseSsl(String aHost) {
        final boolean sslAcceptedForHost = AppSettings.isConfigFlagSet(aHost);
        boolean sslMandatory = getBooleanOrDefault("USE_SSL", !sslAcceptedForHost);
        boolean dropToSsl = sslMandatory && !sslAcceptedForHost;
        boolean forceShowSsl = !sslMandatory && ((sslAcceptedForHost || (Environment.instance().isDevBuild() && isForceShowSsl())));

        if (!dropToSsl && !forceShowSsl) {
            sslMandatory = true;
        }

        return sslMandatory;
    }

    public String getBookTraderOrderParams() {
        return getString("BOOK_TRADER_ORDER_PARAMS");
    }

    public boolean disableQd4ItemHighlight(int aQd4Flag) {
        boolean changed = false;
        if (Integer.bitCount(aQd4Flag) == 1) {  // Ensure just one bit set.
            final int oldValue = getQd4ItemsHighlight();
            final int newValue = oldValue & ~aQd4Flag;
            if (oldValue != newValue) {
                putInt("QD4_ITEMS_HIGHLIGHT", newValue);
                changed = true;
            }
        } else {
            AppLogger.warn("disableQD4ItemHighlight(int itemFlags) is ignored, because one flag bit is expected, but number of set bit is " + Integer.bitCount(aQd4Flag));
        }

        return changed;
    }

    public void setIbPushExtendedLog(boolean aFlag) {
        putBoolean("IB_PUSH_EXTENDED_LOG", aFlag);
    }

    public String getOsVersion() {
        return getString("OS_VERSION");
    }

    public boolean isServeOptIn() {
        return getBooleanOrDefault("SERVE_OPT_IN", true);
    }

    public void setOsVersion(String aValue) {
        putString("OS_VERSION", aValue);
    }

    public void setServeRevertToast(boolean aEnabled) {
        putBoolean("SERVE_REVERT_TOAST", aEnabled);
    }

    public boolean isRememberMeIntroDisplayed() {
        return getBooleanOrDefault("REMEMBER_ME_INTRO_DISPLAYED", false);
    }

    public void setServeOptIn(boolean aEnabled) {
        putBoolean("SERVE_OPT_IN", aEnabled);
    }

    public void set2ndFactor(String a2ndFactor) {
        putString("2ndFactor", a2ndFactor);
    }

    public void setUseSsl(boolean aFlag) {
        putBoolean("USE_SSL", aFlag);
    }

    public boolean isUseSsl() {
        return getBooleanOrDefault("USE_SSL", true);
    }

    public void setBuildBranch(String aValue) {
        putString("BUILD_BRANCH", aValue);
    }

    public String get2ndFactor() {
        return getString("2ndFactor");
    }

    public String getIbPushMsgsIds() {
        return getString("IB_PUSH_MSGS_IDS");
    }

    public boolean isNotUsingNearestServer() {
        return !getBooleanOrDefault("USE_NEAREST_SERVER", true);
    }

    public boolean isIbPushExtendedLog() {
        return getBooleanOrDefault("IB_PUSH_EXTENDED_LOG", Environment.instance().isDebugBuild());
    }

    public void setIbPushMsgsIds(String aValue) {
        putString("IB_PUSH_MSGS_IDS", aValue);
    }

    public void setBookTraderOrderParams(String aParams) {
        putString("BOOK_TRADER_ORDER_PARAMS", aParams);
    }

    public void setRememberMeIntroDisplayed(boolean aFlag) {
        putBoolean("REMEMBER_ME_INTRO_DISPLAYED", aFlag);
    }

    public void setBuildDate(String aValue) {
        putString("BUILD_DATE", aValue);
    }

    public String getLastFarm() {
        return getString("LAST_FARM");
    }

    public void clearDomainCameraPermissions() {
        putString("DOMAIN_CAMERA_PERMISSIONS", "");
    }

    public void setPaidWasLogged(boolean aValue) {
        putBoolean("PAID_WAS_LOGGED", aValue);
    }

    public boolean isLargerCharts() {
        return getBooleanOrDefault("LARGER_CHARTS", false);
    }

    public void setShowTvChartBanner(boolean aFlag) {
        putBoolean("SHOW_TV_CHART_BANNER", aFlag);
    }

    public void setLargerCharts(boolean aFlag) {
        putBoolean("LARGER_CHARTS", aFlag);
    }

    public void setDisableSslCheck(boolean aValue) {
        putBoolean("DISABLE_SSL_CHECK", aValue);
    }

    public boolean isDisableSslCheck() {
        return getBoolean("DISABLE_SSL_CHECK");
    }

    public void setLastFarm(String aValue) {
        putString("LAST_FARM", aValue);
    }

    public boolean isPaidWasLogged() {
        return getBoolean("PAID_WAS_LOGGED");
    }

    public void setResetQuotes(boolean aValue) {
        putBoolean("RESET_QUOTES", aValue);
    }

    public boolean isShowTvChartBanner() {
        return getBooleanOrDefault("SHOW_TV_CHART_BANNER", false);
    }

    public String getUname() {
        return CredentialCodec.decode(getString("UNAME"));
    }

    public void setBuildId(String aValue) {
        putString("BUILD_ID", aValue);
    }

    public String getBuildId() {
        return getString("BUILD_ID");
    }

    public void setDsaAdsShowAllowed(boolean aFlag) {
        putBoolean("DSA_ADS_SHOW_ALLOWED", aFlag);
    }

    public String getIbPushServiceFarm() {
        return getString("IB_PUSH_SERVICE_FARM");
    }

    public boolean isDsaAdsShowAllowed() {
        return getBoolean("DSA_ADS_SHOW_ALLOWED");
    }

    public long getIbPushSuppressTime() {
        return getLongOrDefault("IB_PUSH_SUPPRESS_TIME", 0L);
    }

    public boolean isResetQuotes() {
        return getBooleanOrDefault("RESET_QUOTES", true);
    }

    public void setResetScanners(boolean aValue) {
        putBoolean("RESET_SCANNERS", aValue);
    }

    public boolean isShowTvChartTooltip() {
        return getBooleanOrDefault("SHOW_TV_CHART_TOOLTIP", false);
    }

    public String getVersion() {
        return getString("VERSION");
    }

    public void setLastLogUpdateDate(long aValue) {
        putLong("LAST_LOG_UPDATE_DATE", aValue);
    }

    public boolean isTradeButtonSellBuy() {
        return getBoolean("TRADE_BUTTON_SELL_BUY");
    }

    public void setTradeButtonSellBuy(boolean aValue) {
        putBoolean("TRADE_BUTTON_SELL_BUY", aValue);
    }

    public boolean isIbPushTestCipher() {
        return getBooleanOrDefault("IB_PUSH_TEST_CIPHER", false);
    }

    public boolean isDsaAdsLastPaidSecondFactor() {
        return getBooleanOrDefault("DSA_ADS_LAST_PAID_SECOND_FACTOR", false);
    }

    public void setDsaAdsLastPaidSecondFactor(boolean a2ndFactor) {
        putBoolean("DSA_ADS_LAST_PAID_SECOND_FACTOR", a2ndFactor);
    }

    public void setIbPushSuppressTime(long aValue) {
        putLong("IB_PUSH_SUPPRESS_TIME", aValue);
    }

    public void setUname(String aValue) {
        putString("UNAME", CredentialCodec.encode(aValue));
    }

    public long getLastLogUpdateDate() {
        return getLong("LAST_LOG_UPDATE_DATE");
    }

    public String getRestTelemetryUrl() {
        return getString("REST_TELEMETRY_URL");
    }

    public int getPaperTradingLogonState() {
        return getIntOrDefault("PAPER_TRADING_LOGON_STATE", 0);
    }

    public void setPaperTrading(boolean aValue) {
        putBoolean("PAPER_TRADING", aValue);
    }

    public boolean isResetScanners() {
        return getBoolean("RESET_SCANNERS");
    }

    public String getLastLoginHost() {
        return getString("LAST_LOGIN_HOST");
    }

    public void setVersion(String aValue) {
        putString("VERSION", aValue);
    }

    public boolean isPortfolioShowZeroPositions() {
        return getBooleanOrDefault("PORTFOLIO_SHOW_ZERO_POSITIONS", false);
    }

    public void setPaperTradingLogonState(int aValue) {
        putInt("PAPER_TRADING_LOGON_STATE", aValue);
    }

    public void setPartitionInfoSeen(boolean aFlag) {
        putBoolean("PARTITION_INFO_SEEN", aFlag);
    }

    public void setPortfolioShowZeroPositions(boolean aFlag) {
        putBoolean("PORTFOLIO_SHOW_ZERO_POSITIONS", aFlag);
    }

    public void setLastLoginHost(String aHost) {
        putString("LAST_LOGIN_HOST", aHost);
    }

    /**
     * Rows without a description show the company name.
     */
    public boolean showContractNameFallback() {
        return getBooleanOrDefault("SHOW_CONTRACT_NAME_FALLBACK", true);
    }
}
