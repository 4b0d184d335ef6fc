package atws.activity.webdrv.restapiwebapp.lens;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether the lens settings screen was shown, in this run and for each account.
 */
public class LensStatesManager {
    private static final LensStatesManager INSTANCE = new LensStatesManager();

    /**
     * The lens state of one account.
     */
    public static class LensState {
        private boolean m_settingsShownOnStartup;

        /**
         * The settings screen may open at the start once for the account.
         */
        public boolean allowedToShowSettingOnStartup() {
            boolean allowed = !m_settingsShownOnStartup;
            m_settingsShownOnStartup = true;
            return allowed;
        }
    }

    private final Map<String, LensState> m_states = new HashMap<>();
    private boolean m_settingsShown;

    public static LensStatesManager getInstance() {
        return INSTANCE;
    }

    public boolean isSettingsShown() {
        return m_settingsShown;
    }

    public void setSettingsShown(boolean shown) {
        m_settingsShown = shown;
    }

    public synchronized LensState getState(String accountId) {
        return m_states.computeIfAbsent(accountId, id -> new LensState());
    }
}
