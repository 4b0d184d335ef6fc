/*
 * A shared counter: each refreshItems call adds one whatever its arguments, and version returns it
 * so callers can tell that a refresh happened.
 */
package atws.activity.navmenu;

import android.app.Activity;

/**
 * The items of the legacy navigation menu.
 */
public class NavigationMenuItems {
    public static final NavigationMenuItems instance = new NavigationMenuItems();
    private long m_version;

    public void refreshItems(Activity activity, boolean force) {
        m_version++;
    }

    public long version() {
        return m_version;
    }
}
