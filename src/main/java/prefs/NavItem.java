package prefs;

/**
 * An item of the navigation menu.
 */
public interface NavItem {
    String getId();
}
