package portfoliotable;

import atws.shared.ui.table.TableBase;
import portfolio.Position;
import portfoliorows.PortfolioTableRow;

/**
 * The positions table as its presenter sees it.
 */
public interface PortfolioView {
    void onData();

    void syncViewport(boolean viaNativeCallback);

    TableBase getTable();

    PortfolioTableRow createRow(Position position);

    String getEmptyMessage();

    void runWhenReady(Runnable task);

    /**
     * The first row shown changed.
     */
    default void updateViewport(int firstRow, boolean full) {
    }
}
