package atws.activity.base;

/**
 * Activity that may act as a navigation root.
 */
public interface NavigationRootActivity extends ActivityMarker {
    /**
     * True when this activity acts as a navigation root.
     */
    boolean isNavigationRoot();
}
