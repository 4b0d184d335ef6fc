package refresh;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;

/**
 * Pull to refresh on a table's list: a pull asks for a refresh, and the indicator runs until the
 * refresh ends.
 */
public abstract class PullToRefreshHelper implements SwipeRefreshLayout.OnRefreshListener {
    protected boolean m_refreshing;
    private final SwipeRefreshLayout m_refreshLayout;
    private boolean m_refreshed;

    public PullToRefreshHelper(OneWayScrollPaceableRecyclerView recyclerView, SwipeRefreshLayout refreshLayout) {
        m_refreshLayout = refreshLayout;
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
        }
    }

    @Override
    public void onRefresh() {
        m_refreshing = true;
        m_refreshed = false;
        onRefreshRequested();
    }

    public void onRefreshRequested() {
    }

    /**
     * A sort chosen in the table's header refreshes as a pull does.
     */
    public void applySort(int sortType) {
        onRefresh();
    }

    public void setRefreshing(boolean refreshing) {
        m_refreshing = refreshing;
        if (m_refreshLayout != null) {
            m_refreshLayout.setRefreshing(refreshing);
        }
    }

    public boolean isRefreshing() {
        return m_refreshing;
    }

    public void stopRefreshing() {
        setRefreshing(false);
    }

    public void setRefreshed(boolean refreshed) {
        m_refreshed = refreshed;
    }

    public boolean isRefreshed() {
        return m_refreshed;
    }

    /**
     * Shows the banner's current text.
     */
    public void updateBanner() {
    }
}
