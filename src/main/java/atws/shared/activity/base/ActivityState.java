package atws.shared.activity.base;

/**
 * Where a screen is in its life.
 */
public enum ActivityState {
    CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED;

    /**
     * The user can see it.
     */
    public boolean isActive() {
        return this == STARTED || this == RESUMED;
    }
}
