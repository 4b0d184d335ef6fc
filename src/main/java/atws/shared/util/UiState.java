package atws.shared.util;

/**
 * Whether the UI is suspended: a screen keeps its data while the app is paused.
 */
public class UiState {
    private static volatile boolean s_suspended;

    public static void setSuspended(boolean suspended) {
        s_suspended = suspended;
    }

    public static boolean isSuspended() {
        return s_suspended;
    }
}
