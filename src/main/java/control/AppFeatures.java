package control;

import org.json.JSONObject;

import atws.shared.persistent.AppSettings;
import text.StringUtils;

/**
 * The features of this build (static) and those the server grants the account (an instance, made
 * from the server's feature flags).
 */
public class AppFeatures {
    public static final Flag privacyMode = new Flag("privacy_mode");
    public static final Flag feedback = new Flag("feedback");
    public static final Flag allocation = new Flag("allocation");

    private static final java.util.List<ConnectionStateListener> s_listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final JSONObject m_flags;

    public AppFeatures(JSONObject flags) {
        m_flags = flags;
    }

    /**
     * The listener hears when a session's features arrive.
     */
    public void addListener(ConnectionStateListener listener) {
        s_listeners.add(listener);
    }

    public void removeListener(ConnectionStateListener listener) {
        s_listeners.remove(listener);
    }

    static void notifyListeners(ConnectionState state) {
        for (ConnectionStateListener listener : s_listeners) {
            listener.onStateChanged(state, true);
        }
    }

    /**
     * The session's features came with the login.
     */
    public boolean isEnabled() {
        return m_flags != null;
    }

    /**
     * The user may send feedback; on unless the server's feature list leaves it out.
     */
    public static boolean feedbackEnabled() {
        return feedback.isEnabled(true);
    }

    public static boolean feedbackDisabled() {
        return !feedbackEnabled();
    }

    /**
     * The contract details offer the dividend history, unless the feature list leaves it out.
     */
    public static boolean dividendHistoryAvailable() {
        return new Flag("dividend_history").isEnabled(true);
    }

    /**
     * The build offers recurring investments, unless the feature list leaves them out.
     */
    public static boolean isRecurringSupported() {
        return new Flag("recurring_investment").isEnabled(true);
    }

    /**
     * Web apps put their header buttons in the app's toolbar, unless the feature list leaves it out.
     */
    public static boolean isNativeHeaderEnabled() {
        return new Flag("native_header").isEnabled(true);
    }

    public static boolean fullVirtualPortfolio() {
        return new Flag("full_virtual_portfolio").isEnabled(false);
    }

    public static boolean performanceMode() {
        return new Flag("performance_mode").isEnabled(false);
    }

    /**
     * Charts open on a day's bars ("1d") rather than two hours' ("2h"), if the feature list says so.
     */
    public static boolean isDailyDefault() {
        return new Flag("daily_chart_default").isEnabled(false);
    }

    /**
     * The session is read-only: it shows, but does not trade.
     */
    public static boolean isReadOnlyMode() {
        return atws.shared.app.AppContext.instance() != null && atws.shared.app.AppContext.instance().isReadOnly();
    }

    /**
     * Buttons keep the theme's colours rather than those of their action.
     */
    public static boolean useDefaultButtonColors() {
        return new Flag("default_button_colors").isEnabled(false);
    }

    public static boolean isCompact() {
        return new Flag("compact").isEnabled(false);
    }

    public static boolean isImpact() {
        return AppType.currentApp() == AppType.IMPACT;
    }

    public static boolean showBrandLabel() {
        return new Flag("brand_label").isEnabled(false);
    }

    public static boolean isCompanyNameAlwaysShown() {
        return false;
    }

    public static boolean isFxPrecisionDisabled() {
        return false;
    }

    public static boolean isNewMenuAvailable() {
        return true;
    }

    public static boolean isSaveUsernameByDefault() {
        return true;
    }

    /**
     * The authenticator-only mode of the app; this build is the trading app.
     */
    public static boolean isLorvaViaMode() {
        return false;
    }

    /**
     * The lens web app is on for the session.
     */
    public static boolean isLensEnabled() {
        AppFeatures features = AppContext.instance().features();
        return features != null && features.impactLensEnabled();
    }

    /**
     * The account may invest regularly.
     */
    public static boolean isRecurringInvestmentEnabled() {
        AccountFeatures features = AppContext.instance().getAccountFeatures();
        return features != null && features.has("recurring");
    }

    /**
     * The bottom menu is aligned with the app's other menus, without its own hint.
     */
    public static boolean isAligned() {
        return new Flag("aligned").isEnabled(false);
    }

    /**
     * The Global Trader build; this one is not, unless the settings simulate it.
     */
    public static boolean isGlobalTrader() {
        return AppSettings.instance != null && AppSettings.instance.isGlobalTraderSimulation();
    }

    /**
     * The HSBC build; this one is not, unless the settings simulate it.
     */
    public static boolean isHsbc() {
        return AppSettings.instance != null && AppSettings.instance.isHsbcBuildSimulation();
    }

    /**
     * The build offers options, unless the feature list leaves them out.
     */
    public static boolean isOptionsEnabled() {
        return new Flag("options").isEnabled(true);
    }

    public static boolean isImpactEnabled() {
        return isImpact();
    }

    public static boolean isCarbonOffsetsEnabled() {
        return false;
    }

    /**
     * The server-switched features; this build has none.
     */
    public static boolean isFeatureEnabled() {
        return false;
    }

    public static boolean isAppLinksEnabled() {
        return true;
    }

    /**
     * A new user accepts the service agreement before the app starts.
     */
    public static boolean isServiceAgreementRequired() {
        return true;
    }

    public static boolean isSsoEnabled() {
        return true;
    }

    public static boolean isSystemThemeDisabled() {
        return false;
    }

    /**
     * The styled themes, with font and tick-colour overlays; this build keeps the legacy themes.
     */
    public static boolean isStyledTheme() {
        return false;
    }

    public static boolean isFlavorTheme() {
        return false;
    }

    public static boolean isSubFlavorTheme() {
        return false;
    }

    /**
     * The limited mode of the app, which the server turns on: fewer settings, plain icons.
     */
    public static boolean isLimitedMode() {
        return new Flag("limited_mode").isEnabled(false);
    }

    /**
     * The security settings hold all of their items, two-factor ones included.
     */
    public static boolean hasFullSecuritySettings() {
        return new Flag("full_security_settings").isEnabled(false);
    }

    /**
     * The security settings offer the second factors.
     */
    public static boolean hasTwoFactorSettings() {
        return new Flag("two_factor_settings").isEnabled(true);
    }

    /**
     * The display settings offer no choice of theme.
     */
    public static boolean isThemeSelectionDisabled() {
        return isLightThemeForced();
    }

    public static boolean isLightThemeForced() {
        return false;
    }

    public boolean isLiteInfoAvailable() {
        return m_flags.has("lite_user");
    }

    public boolean positionValuesInBaseCurrencyAllowed() {
        return m_flags.optBoolean("position_values_in_base_currency");
    }

    public boolean partitionedPortfolioEnabled() {
        return m_flags.optBoolean("partitioned_portfolio");
    }

    public boolean optionExerciseEnabled() {
        return m_flags.optBoolean("option_exercise");
    }

    public boolean impactLensEnabled() {
        return m_flags.optBoolean("impact_lens");
    }

    public boolean finLensEnabled() {
        return m_flags.optBoolean("fin_lens");
    }

    public boolean isLiteUser() {
        return m_flags.optBoolean("lite_user");
    }

    public boolean hasAdditionalQuoteData() {
        return m_flags.optBoolean("additional_quote_data");
    }

    public boolean isProIconAllowed() {
        return m_flags.optBoolean("pro_icon_allowed");
    }

    /**
     * A feature that the server turns on by naming it in the A/B feature list, a comma-separated
     * list kept in the settings.
     */
    public static class Flag {
        private final String m_name;

        public Flag(String name) {
            m_name = name;
        }

        /**
         * @param defaultValue the answer while no feature list is stored.
         */
        public boolean isEnabled(boolean defaultValue) {
            String features = AppSettings.instance == null ? null : AppSettings.instance.getAbFeatures();
            if (StringUtils.isEmpty(features)) {
                return defaultValue;
            }
            for (String feature : features.split(",")) {
                if (feature.trim().equals(m_name)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Off while no feature list is stored.
         */
        public boolean isEnabled() {
            return isEnabled(false);
        }
    }

    /**
     * The swap sheet's links to its disclosures.
     */
    public static boolean isSwapLinksEnabled() {
        return true;
    }

    /**
     * The app offers the swap of one stock or fund for another.
     */
    public static boolean isSwapEnabled() {
        return new Flag("swap").isEnabled(true);
    }
}
