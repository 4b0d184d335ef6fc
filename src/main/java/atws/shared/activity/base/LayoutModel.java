package atws.shared.activity.base;

/**
 * A table's column layout that the user can change.
 */
public interface LayoutModel {
    void resetLayout();

    void applyLayout();

    /**
     * Hears when the layout changes.
     */
    interface LayoutChangeListener {
    }
}
