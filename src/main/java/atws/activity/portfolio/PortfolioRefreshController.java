/*
 * Pull-to-refresh helper for the portfolio list. After a pull-triggered refresh completes, it
 * shows a "sort refreshed" label, and about two seconds later it restores the default pull-down
 * label and turns off the banner setting. sortRefreshed marks a refresh that began in
 * onRefreshRequested and is cleared at every completion. The label changes only when
 * refreshInProgress and the AppSettings banner flag are both true. Subclasses supply the activity
 * used for thread hopping.
 */
package atws.activity.portfolio;

import android.app.Activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import atws.app.R;
import atws.shared.persistent.AppSettings;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;

import refresh.PullToRefreshHelper;

import resources.StringResources;

import utils.DelayedTasks;

public abstract class PortfolioRefreshController extends PullToRefreshHelper {

    public boolean sortRefreshed;

    public boolean refreshInProgress;

    public String sortLabel = StringResources.getString(R.string.PULL_DOWN_TO_REFRESH_SORT);

    public PortfolioRefreshController(OneWayScrollPaceableRecyclerView recyclerView, SwipeRefreshLayout refreshLayout) {
        super(recyclerView, refreshLayout);
    }

    /**
     * Does nothing once getActivity2 returns null, so a delayed task that fires after the screen
     * is gone leaves the label alone.
     */
    private void clearSortLabel() {
        if (getActivity2() != null) {
            resetSortState();
            sortLabel = StringResources.getString(R.string.PULL_DOWN_TO_REFRESH_SORT);
        }
    }

    private void showSortLabelRefreshed() {
        if (getActivity2() != null) {
            // The delayed task may run off the UI thread, so the label reset is posted to the
            // activity's UI thread.
            getActivity2().runOnUiThread(() -> PortfolioRefreshController.this.clearSortLabel());
        }
    }

    @Override
    public void onRefreshRequested() {
        sortRefreshed = true;
    }

    public String getSortLabel() {
        return sortLabel;
    }

    public void resetSortState() {
        // Turning the setting off makes isSortRefreshed false afterwards, so the refreshed label
        // appears at most once until the setting is turned on again.
        AppSettings.instance.setShowPortfolioPullDownBanner(false);
        updateBanner();
    }

    public abstract Activity getActivity2();

    public void onRefreshComplete() {
        // Set before the check, so from the first completion onward isSortRefreshed depends only
        // on the banner setting.
        refreshInProgress = true;
        setRefreshed(true);
        if (isSortRefreshed() && sortRefreshed) {
            sortLabel = StringResources.getString(R.string.SORT_REFRESHED);
            updateBanner();
            DelayedTasks.schedule("hide banner", 2000L, () -> PortfolioRefreshController.this.showSortLabelRefreshed());
        }

        stopRefreshing();
        // Cleared after every completion, so the next refresh shows the label only if it is
        // triggered by a pull again.
        sortRefreshed = false;
    }

    public boolean isSortRefreshed() {
        return refreshInProgress && AppSettings.instance.isShowPortfolioPullDownBanner();
    }
}
