package navigation;

import android.app.Activity;

/**
 * The items of the navigation menu.
 */
public class NavMenuItems {
    public static final NavMenuItems instance = new NavMenuItems();
    private long m_version;

    /**
     * The items are built again; a screen's menu shows the new ones when it opens.
     */
    public void refreshItems(Activity activity, boolean force) {
        m_version++;
    }

    public long version() {
        return m_version;
    }
}
