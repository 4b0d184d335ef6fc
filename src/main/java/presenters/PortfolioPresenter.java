package presenters;

import uportfolio.PortfolioSorting;
import uportfolio.UPortfolioType;

/**
 * Feeds the positions table from the portfolio subscription.
 */
public interface PortfolioPresenter {
    void onShow();

    void destroy();

    void unbind();

    void selectRow(int row, boolean scroll);

    void setLoading(boolean loading);

    void reload();

    boolean isSnapshotReceived();

    void changeSorting(PortfolioSorting sorting, boolean descending, boolean multiColumn, boolean activityStarted);

    void setFilterText(String filterText);

    void setPortfolioType(UPortfolioType type);

    void setSortFieldName(String sortFieldName);

    RefreshState refreshState();

    /**
     * Whether a refresh of the table is running.
     */
    interface RefreshState {
        boolean isInProgress();
    }
}
