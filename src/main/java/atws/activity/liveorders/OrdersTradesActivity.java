/*
 * Hosts one OrdersTradesFragment and forwards back presses, navigation-menu clicks, config items,
 * snackbar actions, launchpad clicks and search to it, falling back to base-activity behaviour
 * when the fragment is absent or does not consume the event. Whether the screen was opened in root
 * (openInRoot) decides its navigation: outside root the toolbar shows a back arrow, the nav click
 * acts as back, and search is hidden.
 */
package atws.activity.liveorders;

import android.view.View;

import androidx.fragment.app.Fragment;

import atws.activity.base.BaseSingleFragmentActivity;
import atws.activity.base.NavigationRootActivity;
import atws.app.R;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.orderstrades.OrdersTradesPageType;
import atws.shared.ui.TwsToolbar;

import java.util.ArrayList;
import java.util.List;

import k1.OrdersTradesHost;
import k1.SearchArgs;

/**
 * Activity for orders and trades list screen.
 */
public class OrdersTradesActivity extends BaseSingleFragmentActivity<OrdersTradesFragment> implements NavigationRootActivity, OrdersTradesHost {

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_orders_and_trades_3dot;
    }

    @Override
    public OrdersTradesFragment createFragment() {
        OrdersTradesFragment f = new atws.activity.liveorders.OrdersTradesFragment();
        // The fragment gets the launching intent's extras, the same bundle isInSearchMode reads
        // for search extras.
        f.setArguments(getIntent().getExtras());
        return f;
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public List<PageConfigContext<?>> configItemsList() {
        // Either a missing fragment or a null list from it yields an empty list, so callers never
        // get null.
        List<PageConfigContext<?>> items = fragment() != null ? fragment().configItemsList() : null;
        return items != null ? items : new ArrayList<>();
    }

    @Override
    public boolean supportsWideScreen() {
        return true;
    }

    @Override
    public boolean isNavigationRoot() {
        // Root requires openInRoot; when a fragment exists it must also report itself as root.
        return  fragment() != null ? fragment().isNavigationRoot() && openInRoot() : openInRoot();
    }

    @Override
    public void onBackPressed() {
        OrdersTradesFragment fragment = fragment();
        // The fragment gets first chance; the default back handling runs only when it returns
        // false or is missing.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onNavMenuClick(View view) {
        OrdersTradesFragment fragment = fragment();
        if (fragment == null || !fragment.onNavMenuClick(view)) {
            // Outside root the nav icon is a back arrow (see setNavigationType), so an unconsumed
            // click behaves as back.
            if (!openInRoot()) {
                super.onBackPressed();
            } else {
                super.onNavMenuClick(view);
            }
        }
    }

    @Override
    public void orderSubmitSnackbarAction() {
        if (fragment() != null) {
            fragment().orderSubmitSnackbarAction();
        }
    }

    @Override
    public boolean processTradeLaunchpadClick(OrdersTradesPageType action) {
        OrdersTradesFragment f = fragment();
        if (f != null) {
            f.processTradeLaunchpadClick(action);
        }
        // Reports the click as handled even when no fragment exists.
        return true;
    }

    public boolean isInSearchMode() {
        return SearchArgs.hasSearchExtra(getIntent().getExtras()) || SearchArgs.hasSearchQueryExtra(getIntent().getExtras());
    }

    @Override
    public void registerFragment(Fragment fragment) {
        super.registerFragment(fragment);
        // Runs after the base registration; early subscription setup is skipped when no fragment
        // is available.
        if (fragment() != null) {
            fragment().earlySubscriptionInit();
        }
    }

    @Override
    public void setNavigationType(TwsToolbar.NavDefaultDrawable navDefaultDrawable) {
        super.setNavigationType(!openInRoot() ? TwsToolbar.NavDefaultDrawable.BACK : navDefaultDrawable);
    }

    @Override
    public void setSearchVisibility(int visibility) {
        TwsToolbar twsToolbar = getTwsToolbar();
        View searchView = twsToolbar != null ? twsToolbar.getSearchView() : null;
        if (searchView != null) {
            // Outside root the search view is forced to GONE whatever visibility was requested.
            visibility = !openInRoot() ? View.GONE : visibility;
            searchView.setVisibility(visibility);
        }
    }

    @Override
    public void startSearch() {
        OrdersTradesFragment fragment = fragment();
        // Silently does nothing when no fragment is attached.
        if (fragment != null) fragment.startSearch(this);
    }
}
