package preferences;

import android.app.Activity;

import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import atws.app.R;
import atws.shared.persistent.AppSettings;

/**
 * Fills a settings page with its preferences and keeps them and the app's settings in step.
 */
public class PreferencesLogic {
    private final PreferencesProvider m_fragment;
    private Activity m_activity;

    public PreferencesLogic(PreferencesProvider provider) {
        m_fragment = provider;
    }

    public PreferencesProvider getFragment() {
        return m_fragment;
    }

    /**
     * The display page: the privacy mode switch, which hides the account's values, and the chart
     * web app's, which contract details show in place of the native chart.
     */
    public void setupDisplayMode() {
        PreferenceScreen screen = m_fragment.getPreferenceScreen();
        addSwitch(screen, "PRIVACY_MODE", R.string.PRIVACY_MODE, AppSettings.instance::setPrivacyMode);
        addSwitch(screen, "TRADING_VIEW_CHART", R.string.TRADING_VIEW_CHART, AppSettings.instance::setTradingViewChart);
        initPreferences();
    }

    private static void addSwitch(PreferenceScreen screen, String key, int title, java.util.function.Consumer<Boolean> setting) {
        SwitchPreferenceCompat preference = new SwitchPreferenceCompat(screen.getContext());
        preference.setKey(key);
        preference.setTitle(title);
        preference.setPersistent(false);
        preference.setOnPreferenceChangeListener((changed, value) -> {
            setting.accept((Boolean) value);
            return true;
        });
        screen.addPreference(preference);
    }

    /**
     * The preferences show the app's settings.
     */
    public void initPreferences() {
        TwoStatePreference privacyMode = m_fragment.findPreference("PRIVACY_MODE");
        if (privacyMode != null) {
            privacyMode.setChecked(AppSettings.instance.isPrivacyMode());
        }
        TwoStatePreference chart = m_fragment.findPreference("TRADING_VIEW_CHART");
        if (chart != null) {
            chart.setChecked(AppSettings.instance.isTradingViewChart());
        }
    }

    public void attach(Activity activity) {
        m_activity = activity;
    }

    /**
     * While attached to a screen, the preferences read the settings again.
     */
    public void refresh() {
        if (m_activity != null) {
            initPreferences();
        }
    }
}
