package atws.activity.base;

/**
 * A screen's own answer to the back key.
 */
public interface BackPressAction {
    /**
     * The screen's configuration is open: the back key closes it.
     */
    default boolean isConfigurationOpen() {
        return false;
    }

    default boolean isBackPressEnabled() {
        return true;
    }

    /**
     * True when the press was handled: by default, an open configuration takes it.
     */
    default boolean perform() {
        return isBackPressEnabled() && isConfigurationOpen();
    }
}
