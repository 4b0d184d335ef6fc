/*
 * Specializes the portfolio table for the default column layout. Symbol indexes and table rows
 * differ by one: scrollTo maps symbol index i to row i+1, and the scroll listener maps the first
 * visible row back by subtracting one. viewportSynch passes the layout manager's first visible row
 * to the adapter's portfolio parent, and the viewport row count is computed lazily from the screen
 * height.
 */
package atws.activity.portfolio;

import androidx.recyclerview.widget.RecyclerView;

import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.ColumnLayouts;
import atws.shared.ui.table.FixedColumnTableLayoutManager;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.util.BaseUIUtil;

/**
 * Portfolio screen table fragment for the "regular" (default) column layout.
 */
public abstract class BaseRegularPortfolioFragment<BPFS extends BasePortfolioSubscription2<?, ? extends BaseQueuedPortfolioPresenter>> extends BasePortfolioFragment<BPFS> {

    private int m_viewportRowsCount;

    @Override
    public ColumnLayout getColumnLayout() {
        return ColumnLayouts.getDefaultLayout();
    }

    @Override
    public int getViewportRowsCount() {
        // The count is recomputed whenever the cached value is below 12, which includes the first
        // call when it is 0; if the computed value is itself below 12, it is recomputed on every
        // call.
        if (m_viewportRowsCount < 12) {
            m_viewportRowsCount = BaseUIUtil.calcRowsCount(BaseUIUtil.getScreenHeight(getContext()), true);
        }
        return m_viewportRowsCount;
    }

    public abstract PortfolioTableView regularPortfolioAdapter();

    @Override
    public void scrollTo(int aSymbolIndex) {
        // For example, symbol index 0 scrolls to table row 1.
        int rowNumber = aSymbolIndex + 1;
        super.scrollTo(rowNumber);
    }

    @Override
    public void viewportSynch(boolean aFull) {
        OneWayScrollPaceableRecyclerView list = getRecyclerView();
        FixedColumnTableLayoutManager layoutManager = (FixedColumnTableLayoutManager) list.getLayoutManager();
        // The raw first visible row is passed to updateViewport without subtracting one, unlike in
        // reportRecyclerViewport.
        int listPosition = layoutManager.getFirstVisibleRow();
        regularPortfolioAdapter().getPortfolioParent().updateViewport(listPosition, aFull);
    }

    /**
     * RecyclerView version of the viewport listener. While the view settles, a report is held back
     * and sent once it is idle; unlike ViewportScrollListener, it starts unsuppressed.
     */
    public class RegularScrollListener extends RecyclerView.OnScrollListener {

        public int scrollState;
        public boolean pendingScroll;

        public boolean suppressed = false;

        public final void reportRecyclerViewport(RecyclerView aRw) {
            final FixedColumnTableLayoutManager layoutManager = (FixedColumnTableLayoutManager) aRw.getLayoutManager();
            // Subtracting one turns the table row back into a symbol index; for example row 1
            // gives 0, and row 0 gives -1.
            final int firstPosition = layoutManager.getFirstVisibleRow() - 1;
            BaseRegularPortfolioFragment.this.onViewportPositionChanged(firstPosition);
        }

        @Override
        public void onScrollStateChanged(RecyclerView aRecyclerView, int aState) {
            this.scrollState = aState;
            if (this.pendingScroll && aState == RecyclerView.SCROLL_STATE_IDLE) {
                this.pendingScroll = false;
                reportRecyclerViewport(aRecyclerView);
            }
        }

        @Override
        public void onScrolled(RecyclerView aRecyclerView, int anI, int anI1) {
            if (this.suppressed) {
                return;
            }

            if (this.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                this.pendingScroll = true;
            } else {
                this.pendingScroll = false;
                reportRecyclerViewport(aRecyclerView);
            }
        }
    }
}
