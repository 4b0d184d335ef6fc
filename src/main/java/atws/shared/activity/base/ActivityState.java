package atws.shared.activity.base;

/**
 * Where a screen is in its life.
 */
public enum ActivityState {
    CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED, SAVED;

    /**
     * The screen saved its state and may be recreated.
     */
    public boolean isSaved() {
        return this == SAVED;
    }

    /**
     * The user can see it.
     */
    public boolean isActive() {
        return this == STARTED || this == RESUMED;
    }
}
