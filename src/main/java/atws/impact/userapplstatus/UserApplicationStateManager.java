package atws.impact.userapplstatus;

import androidx.fragment.app.FragmentManager;

/**
 * Whether the sheet with the state of the user's account application is still to be shown: once,
 * until reset.
 */
public class UserApplicationStateManager {
    private static final UserApplicationStateManager INSTANCE = new UserApplicationStateManager();

    private boolean m_sheetShown;

    public static UserApplicationStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean needsBottomSheet(FragmentManager manager) {
        boolean needed = !m_sheetShown;
        m_sheetShown = true;
        return needed;
    }

    /**
     * The sheet shows again.
     */
    public synchronized void reset() {
        m_sheetShown = false;
    }
}
