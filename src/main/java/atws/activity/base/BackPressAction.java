package atws.activity.base;

/**
 * A screen's own answer to the back key.
 */
public interface BackPressAction {
    /**
     * True when the press was handled.
     */
    boolean perform();
}
