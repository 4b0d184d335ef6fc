package atws.shared.app;

import androidx.fragment.app.Fragment;

import atws.shared.activity.base.ActivityState;

/**
 * The page that resumed last, with the state of its notifications panel.
 */
public class TrackedFragment {
    /**
     * The states of the page's parts.
     */
    public static class State {
        private final ActivityState m_fyiState = ActivityState.CREATED;

        public ActivityState fyiState() {
            return m_fyiState;
        }
    }

    private final Fragment m_fragment;
    private final State m_state = new State();

    public TrackedFragment(Fragment fragment) {
        m_fragment = fragment;
    }

    public Fragment fragment() {
        return m_fragment;
    }

    public State state() {
        return m_state;
    }
}
