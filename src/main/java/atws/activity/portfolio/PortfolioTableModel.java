/*
 * Table model for portfolio positions. Its settings pass straight into a PortfolioTablePresenter,
 * which also receives the filter text, portfolio type, sort field and sorting changes. applyFilter
 * saves and applies a sorting only after the first snapshot. Each PortfolioRow wraps a position
 * and, when partitions are enabled, holds one child row per partition of that position.
 */
package atws.activity.portfolio;

import atws.app.R;
import atws.shared.persistent.AppSettings;
import atws.shared.ui.table.ExpandableRow;

import contractdetails.ContractDetailsData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import partitions.PartitionSettings;

import portfolio.PartitionPosition;
import portfolio.Position;

import portfoliopresenter.PortfolioTablePresenter;

import portfoliorows.PortfolioTableRow;

import resources.StringResources;

import uportfolio.PortfolioSorting;
import uportfolio.UPortfolioType;

/**
 * Portfolio table model implementation. Each row of the model is a portfolio position.
 */
public class PortfolioTableModel extends PortfolioBaseFragment<PortfolioTableModel.PortfolioRow> {

    public PortfolioTableModel(
            PortfolioCashTable c,
            UPortfolioType portfolioType,
            PortfolioSorting sortingType,
            boolean ascSorting,
            boolean hideZeroPositions,
            int contractWidth,
            int lastWidth,
            Integer commonContractInfoOption,
            Integer accountContractInfoOption) {
        super(c);
        // Every constructor setting is forwarded to the presenter unchanged.
        setPresenter(new PortfolioTablePresenter(
                this, portfolioType, sortingType, ascSorting, hideZeroPositions, contractWidth, lastWidth, commonContractInfoOption, accountContractInfoOption));
    }

    @Override
    public String getEmptyMessage() {
        // When the portfolio widget is shown, the empty message is an empty string.
        return PortfolioPages.showPortfolioWidget() ? "" : StringResources.getString(R.string.NOTHING_TO_DISPLAY_IN_PORTFOLIO);
    }

    @Override
    public PortfolioTableRow createRow(Position o) {
        return new PortfolioRow(o);
    }

    @Override
    public boolean applyFilter(PortfolioSorting sortingType, boolean isDescSort, boolean respectMultiColumnSetting, boolean isPortfolioActivityStarted) {
        // Before the first snapshot, the sorting is neither saved nor applied and false is
        // returned. PortfolioRecyclerAdapter.onSort returns that false and skips its progress
        // indicator.
        if (getPresenter().isSnapshotReceived()) {
            // The setting stores an ascending flag, hence the negation: isDescSort true saves
            // false.
            AppSettings.instance.setPortfolioSorting(sortingType, !isDescSort, respectMultiColumnSetting);
            getPresenter().changeSorting(
                    sortingType,
                    isDescSort,
                    respectMultiColumnSetting,
                    isPortfolioActivityStarted);
        } else {
            getLogger().warning(".sortingTypeChanged ignored - snapshot not yet received");
            return false;
        }
        // Returns true whenever a snapshot was received, even if the sorting did not change.
        return true;
    }

    public void setFilterText(String filterText) {
        getPresenter().setFilterText(filterText);
    }

    public void setPortfolioType(UPortfolioType portfolioType) {
        getPresenter().setPortfolioType(portfolioType);
    }

    public void setSortFieldName(String sortFieldName) {
        getPresenter().setSortFieldName(sortFieldName);
    }

    @Override
    public String getTableName() {
        return "PortfolioTableModel";
    }

    public static class PortfolioRow extends PortfolioTableRow implements ExpandableRow {
        /**
         * True only for rows built from a PartitionPosition.
         */
        public final boolean partitionRow;
        /**
         * Filled by getChildRows and null until its first call.
         */
        public List<PortfolioRow> children;

        public PortfolioRow(Position pos) {
            super(pos);
            partitionRow = false;
            // Top-level rows build their children at construction; partition rows do not.
            getChildRows();
        }

        public PortfolioRow(PartitionPosition partitionPosition) {
            super(partitionPosition);
            partitionRow = true;
        }

        @Override
        public boolean isPartitionRow() {
            return partitionRow;
        }

        @Override
        public int getPositionCount() {
            return getPosition().getPositionCount();
        }

        @Override
        public List<PortfolioRow> getChildRows() {
            if (this.children == null) {
                children = new ArrayList<>();
            }
            Position newRow = getPositionHolder().getPosition();
            if (PartitionSettings.isEnabled() && newRow != null) {
                // Children are rebuilt only when their count differs from the size of the
                // partitions map. For example, 0 children and 3 partitions give 3 new rows; a
                // later call that still sees 3 partitions keeps those same rows.
                if (children.size() != newRow.getPartitions().size()) {

                    children.clear();

                    Collection<Position> partitions = newRow.getPartitions().values();
                    for (Position partition : partitions) {
                        // Each child wraps a new PartitionPosition whose source is the partition.
                        PartitionPosition tmp = new PartitionPosition();
                        tmp.setSource(partition);

                        PortfolioRow row = new PortfolioRow(tmp);
                        children.add(row);
                    }
                }
            } else {
                // With partitions disabled or no position, the children are emptied but the list
                // object is kept.
                children.clear();
            }
            return children;
        }

        @Override
        public ContractDetailsData getContractDetails() {
            Position position = getPosition();
            // Cash positions have no contract details and return null.
            if (position.isCash()) {
                return null;
            }
            return new ContractDetailsData(position);
        }

        @Override
        public String toString() {
            return "PortfolioRow[position=" + getPositionHolder() + "]";
        }
    }
}
