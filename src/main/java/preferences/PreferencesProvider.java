package preferences;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

/**
 * The settings page whose preferences a PreferencesLogic fills and reads.
 */
public interface PreferencesProvider {
    FragmentActivity getActivity();

    PreferenceScreen getPreferenceScreen();

    <T extends Preference> T findPreference(CharSequence key);
}
