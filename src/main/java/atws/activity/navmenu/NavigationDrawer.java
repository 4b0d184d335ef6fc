package atws.activity.navmenu;

import android.view.View;

import atws.activity.base.BaseActivity;

/**
 * A screen's navigation drawer.
 */
public class NavigationDrawer {
    private final View m_drawerView;
    private final BaseActivity<?> m_activity;

    public NavigationDrawer(View drawerView, BaseActivity<?> activity) {
        m_drawerView = drawerView;
        m_activity = activity;
    }

    /**
     * Builds the menu's items again.
     */
    public void refreshMenuItems() {
        m_drawerView.invalidate();
    }
}
