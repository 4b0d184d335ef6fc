package impact.navmenu;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import atws.activity.navmenu.BottomNavigationMenu2;
import atws.activity.navmenu.NavMenuNavigator;

/**
 * The bottom menu of the second app flavour: the menu's items, shown by the bottom menu.
 */
public class ImpactBottomNavMenu extends NavMenuNavigator {
    private final BottomNavigationMenu2 m_menu;

    public ImpactBottomNavMenu(View contentView, AppCompatActivity activity) {
        super(activity, false);
        m_menu = new BottomNavigationMenu2(contentView, activity);
    }

    @Override
    public void refreshMenuItems() {
        m_menu.refreshMenuItems();
    }

    @Override
    public void onHide() {
        m_menu.onHide();
    }

    @Override
    public void unregister() {
        m_menu.unregister();
    }
}
