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
     * The display page: the privacy mode switch, which hides the account's values.
     */
    public void setupDisplayMode() {
        PreferenceScreen screen = m_fragment.getPreferenceScreen();
        SwitchPreferenceCompat privacyMode = new SwitchPreferenceCompat(screen.getContext());
        privacyMode.setKey("PRIVACY_MODE");
        privacyMode.setTitle(R.string.PRIVACY_MODE);
        privacyMode.setPersistent(false);
        privacyMode.setOnPreferenceChangeListener((preference, value) -> {
            AppSettings.instance.setPrivacyMode((Boolean) value);
            return true;
        });
        screen.addPreference(privacyMode);
        initPreferences();
    }

    /**
     * The preferences show the app's settings.
     */
    public void initPreferences() {
        TwoStatePreference privacyMode = m_fragment.findPreference("PRIVACY_MODE");
        if (privacyMode != null) {
            privacyMode.setChecked(AppSettings.instance.isPrivacyMode());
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
