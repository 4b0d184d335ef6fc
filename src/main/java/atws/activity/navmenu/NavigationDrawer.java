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

    /**
     * Shows the fragment in the screen's place, with the intent's extras as its arguments.
     */
    public void openFragment(Class<? extends androidx.fragment.app.Fragment> fragment, android.content.Intent intent) {
        m_activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, intent.getExtras()).commit();
    }
}
