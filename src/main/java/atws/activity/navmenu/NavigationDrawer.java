package atws.activity.navmenu;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.List;

import app.navmenu.AccountSummaryNavItem;
import app.navmenu.NavMenuItems;
import atws.activity.base.BaseActivity;
import atws.activity.base.BaseSingleFragmentActivity;
import atws.app.R;

/**
 * A screen's navigation drawer: the menu's items, built by the subclass and shown by type in the
 * drawer's panel; a tap navigates through the menu's navigator.
 */
public abstract class NavigationDrawer {
    private final View m_drawerView;
    private final BaseActivity<?> m_activity;
    private final List<NavMenuItem> m_items = new ArrayList<>();
    private final NavMenuNavigator m_navigator;
    private ViewGroup m_itemsView;

    public NavigationDrawer(View drawerView, BaseActivity<?> activity) {
        m_drawerView = drawerView;
        m_activity = activity;
        m_navigator = new NavMenuNavigator(activity, false) {
            @Override
            public void refreshMenuItems() {
                NavigationDrawer.this.refreshMenuItems();
            }
        };
    }

    public BaseActivity<?> getActivity() {
        return m_activity;
    }

    /**
     * The menu's items; an automatic build follows an event rather than the user.
     */
    public abstract List<NavMenuItem> createNavMenuItems(Activity activity, boolean isAutomatic);

    /**
     * The layout of the drawer's panel, which holds the items' list.
     */
    public abstract int getLayoutResId();

    /**
     * The items were built and show.
     */
    public abstract void onLoad();

    /**
     * The screen stopped; the menu no longer shows.
     */
    public abstract void onUnload();

    /**
     * The items shown are dropped before they are built again.
     */
    public abstract void onReset();

    /**
     * A drawer's own items, after the fixed ones; a drawer has none unless it adds them here.
     */
    public void addCustomItems(List<NavMenuItem> items) {
    }

    /**
     * The screen started: the menu shows its items.
     */
    public void onStart() {
        refresh();
    }

    public void onStop() {
        onUnload();
    }

    /**
     * The account, the links or the totals changed: the items are built again, on the UI thread
     * whichever thread the change came on.
     */
    public void updateToolbars() {
        m_activity.runOnUiThread(this::refresh);
    }

    /**
     * Builds the menu's items again.
     */
    public void refreshMenuItems() {
        buildItems(false);
    }

    public void refresh() {
        buildItems(true);
    }

    private void buildItems(boolean isAutomatic) {
        onReset();
        m_items.clear();
        m_items.addAll(createNavMenuItems(m_activity, isAutomatic));
        ViewGroup list = itemsView();
        list.removeAllViews();
        for (NavMenuItem item : m_items) {
            list.addView(createItemView(item));
        }
        onLoad();
    }

    /**
     * Shows the item again with its current data, on the UI thread.
     */
    public void refreshMenuItem(NavMenuItem item) {
        m_activity.runOnUiThread(() -> {
            int index = m_items.indexOf(item);
            if (index >= 0) {
                itemsView().removeViewAt(index);
                itemsView().addView(createItemView(item), index);
            }
        });
    }

    /**
     * The item's data changed; the payload tells what, and the item shows again whole.
     */
    public void notifyMenuItemChanged(NavMenuItem item, Object payload) {
        refreshMenuItem(item);
    }

    private ViewGroup itemsView() {
        if (m_itemsView == null) {
            ViewGroup panel = m_drawerView.findViewById(R.id.nav_drawer_panel);
            LayoutInflater.from(m_activity).inflate(getLayoutResId(), panel, true);
            m_itemsView = panel.findViewById(R.id.nav_menu_items);
        }
        return m_itemsView;
    }

    private View createItemView(NavMenuItem item) {
        float density = m_activity.getResources().getDisplayMetrics().density;
        switch (item.type()) {
            case DIVIDER:
            case SPACING:
                View gap = new View(m_activity);
                gap.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (density * (item.type() == NavMenuItem.Type.DIVIDER ? 1 : 24))));
                if (item.type() == NavMenuItem.Type.DIVIDER) {
                    gap.setBackgroundColor(0x1F000000);
                }
                return gap;
            case ACCOUNT_MENU_ACTION_BUTTONS:
                // The account actions that have a screen: the currency converter and the balances to close.
                LinearLayout buttons = new LinearLayout(m_activity);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                java.util.Map<String, NavMenuItem2> items = NavMenuItems.INSTANCE.itemsMap(m_activity, false);
                for (String id : new String[]{"CONVERT_EXTRA", "CLOSE_CURRENCIES_EXPANDABLE"}) {
                    if (items.get(id) != null) {
                        buttons.addView(itemView(NavMenuItem.Type.ACCOUNT_MENU_TOP_ACTION_BUTTON, items.get(id), density));
                    }
                }
                return buttons;
            case ACCOUNT_SUMMARY:
                TextView summary = new TextView(m_activity);
                summary.setText(((AccountSummaryNavItem) item).text());
                summary.setPadding((int) (16 * density), (int) (8 * density), (int) (16 * density), (int) (8 * density));
                return summary;
            case FOOTER:
                // The footer holds the log-out entry, which the menu shows only with a footer.
                return itemView(NavMenuItem.Type.FOOTER, NavMenuItems.INSTANCE.itemsMap(m_activity, false).get("LOG_OUT"), density);
            default:
                return itemView(item.type(), ((NavMenuItemData) item).item(), density);
        }
    }

    private TextView itemView(NavMenuItem.Type type, NavMenuItem2 item, float density) {
        TextView view = type == NavMenuItem.Type.ACCOUNT_MENU_TOP_ACTION_BUTTON ? new Button(m_activity) : new TextView(m_activity);
        view.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
        if (type == NavMenuItem.Type.ACCOUNT_SELECTOR) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (item != null) {
            view.setText(item.title());
            view.setOnClickListener(v -> {
                drawerLayout().closeDrawers();
                m_navigator.navigate(item);
            });
        }
        return view;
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

    /**
     * The account menu is the drawer at the start side, where the screen's toolbar opens it.
     */
    public void openAccountMenu() {
        drawerLayout().openDrawer(GravityCompat.START);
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
