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
     * The screen was made; it stays so until it is destroyed.
     */
    public boolean isCreated() {
        return this != DESTROYED;
    }

    public boolean isFinished() {
        return this == DESTROYED;
    }

    /**
     * The user can see it.
     */
    public boolean isActive() {
        return this == STARTED || this == RESUMED;
    }
}
