package atws.shared.activity.base;

/**
 * A tab of a screen: whether it shows, and its content.
 */
public interface TabContext {
    boolean isVisible();

    Object getContent();
}
