/*
 * Specializes the portfolio recycler adapter so that viewport synchronization can be requested
 * from any thread. requestViewportSynch moves the work onto the UI thread. There it is dropped
 * unless the adapter is active; otherwise the table context, treated as a PortfolioTableContext,
 * is asked to sync.
 */
package atws.activity.portfolio;

import atws.shared.ui.table.TableBase;
import atws.shared.ui.table.TableContext;
import atws.shared.ui.table.TableRowSource;

import portfoliotable.PortfolioCell;

import uportfolio.UPortfolioType;

public class PortfolioTableView<T extends PortfolioCell> extends atws.activity.portfolio.PortfolioRecyclerAdapter<T> {
    public PortfolioTableView(TableContext portfolioTableContext, UPortfolioType portfolioType, TableBase portfolioBaseFragment, int recyclerViewId, int plSnapshotContainerId, int plSnapshotContainerBottomMargin, TableRowSource<T> rowSource) {
        super(portfolioTableContext, portfolioType, portfolioBaseFragment, recyclerViewId, plSnapshotContainerId, plSnapshotContainerBottomMargin, rowSource);
    }

    public PortfolioBaseFragment getPortfolioParent() {
        // The cast assumes the table given at construction is a PortfolioBaseFragment.
        return (PortfolioBaseFragment) getTable();
    }

    private void syncViewport(boolean fromNativeSnapshot) {
        // Checked when the task runs on the UI thread, so a setActive(false) from onPause between
        // the request and the run cancels the sync.
        if (isActive()) {
            PortfolioTableContext tableContext = getViewport();
            tableContext.viewportSynch(fromNativeSnapshot);
        }
    }

    public void requestViewportSynch(final boolean fromNativeSnapshot) {
        runInUiThread(() -> syncViewport(fromNativeSnapshot));
    }

    public final PortfolioTableContext getViewport() {
        return (PortfolioTableContext) getTableContext();
    }
}
