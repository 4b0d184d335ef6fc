package atws.activity.navmenu;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseSingleFragmentActivity;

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

    public void refresh() {
        refreshMenuItems();
    }

    public DrawerLayout drawerLayout() {
        return (DrawerLayout) m_drawerView;
    }

    public void addDrawerListener(DrawerLayout.DrawerListener listener) {
        drawerLayout().addDrawerListener(listener);
    }

    public void openNavMenu() {
        drawerLayout().openDrawer(GravityCompat.START);
    }

    public void openAccountMenu() {
        drawerLayout().openDrawer(GravityCompat.END);
    }

    /**
     * Shows the fragment in the screen's place, with the intent's extras as its arguments.
     */
    public void openFragment(Class<? extends androidx.fragment.app.Fragment> fragment, android.content.Intent intent) {
        if (m_activity instanceof BaseSingleFragmentActivity) {
            ((BaseSingleFragmentActivity<?>) m_activity).changeFragment(fragment, intent.getExtras());
        } else {
            m_activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, intent.getExtras()).commit();
        }
    }
}
