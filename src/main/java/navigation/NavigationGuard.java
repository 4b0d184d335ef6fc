package navigation;

/**
 * A screen that may hold a navigation back, e.g. to confirm leaving first.
 */
public interface NavigationGuard {
    /**
     * Runs r now, later, or not at all.
     */
    void navigateAway(Runnable r);
}
