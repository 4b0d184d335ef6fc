package atws.shared.activity.configmenu;

/**
 * The page whose configuration menu shows.
 */
public interface Configurable {
    void dismissPageConfigurationDialog();
}
