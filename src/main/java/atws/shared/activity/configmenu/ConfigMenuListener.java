package atws.shared.activity.configmenu;

/**
 * A page with a configuration menu.
 */
public interface ConfigMenuListener {
}
