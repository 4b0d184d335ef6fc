/*
 * Unrealized P&L column for the portfolio and partition tables, which differ only in sort field
 * and in a width from resources. For record-based positions the cell text comes from the
 * position's record, and otherwise from the position. The text color and cell color both use the
 * holder's raw value unless it equals Integer.MAX_VALUE. In that case the text falls back to the
 * default color and the cell to a color computed from the value.
 */
package atws.activity.portfolio;

import android.view.View;

import atws.app.R;
import atws.shared.ui.table.CellHolder;
import atws.shared.ui.table.Column;
import atws.shared.ui.table.ColumnSpec;
import atws.shared.util.BaseUIUtil;

import columns.PortfolioBaseColumn;

import control.Record;

import marketdata.MarketDataFields;

import model.TableRow;

import portfolio.Position;

import resources.StringResources;

import tablesupport.ColumnOptions;

public class UnrealizedPnlColumn extends Column implements ColumnSpec {

    /**
     * Both widths are read from resources once, when the class loads.
     */
    public static final int upnlWidth = StringResources.getInt(R.integer.portfolio_upnl_width_port);

    public static final int partitionUpnlWidth = StringResources.getInt(R.integer.partition_portfolio_upnl_width_port);

    public UnrealizedPnlColumn(String sortField, int width) {
        super(sortField, width, 5, R.id.COLUMN_6, new String[]{StringResources.getString(R.string.UNRLEALIZED_P_L)});
    }

    public static Column<? extends TableRow> createPortfolioColumn() {
        return Column.ofPortfolio(new UnrealizedPnlColumn("p.unr.pnl", upnlWidth), ColumnOptions.DEFAULT);
    }

    public static Column<? extends TableRow> createPartitionColumn() {
        return Column.ofPartition(new UnrealizedPnlColumn("pp.unr.pnl", partitionUpnlWidth), ColumnOptions.DEFAULT);
    }

    @Override
    public String getShortHeaderText() {
        return StringResources.getString(R.string.UNRLZ);
    }

    @Override
    public Integer[] getFieldIds() {
        return new Integer[]{MarketDataFields.UNREALIZED_PNL};
    }

    @Override
    public String getHeaderText() {
        return StringResources.getString(R.string.UNRLEALIZED_P_L);
    }

    @Override
    public CellHolder createCellHolder(View parentView) {
        return new PortfolioBaseColumn.PortfolioBaseHolder(parentView, this.getTextSize(), this.getTextColor()) {
            @Override
            public int getCellTextColor(TableRow row, int rowType) {
                int rv = this.getRawValue(row);
                // Integer.MAX_VALUE (2147483647) means no raw color, so the inherited text color
                // is used instead.
                return rv == 2147483647 ? super.getCellTextColor(row, rowType) : rv;
            }

            @Override
            public String getCellText(Position position) {
                if (position.isRecordBased()) {
                    Record record = position.getRecord();
                    // A record-based position without a record shows empty text rather than the
                    // position's own value.
                    return record != null ? record.getUnrealizedPnl() : "";
                } else {
                    return position.getUnrealizedPnl();
                }
            }

            @Override
            public int getCellColor(TableRow table) {
                int rv = this.getRawValue(table);
                // With no raw color, the cell color comes from getValueColor on the cell's value,
                // which is the same helper CashColumn uses for market value.
                return rv == 2147483647 ? BaseUIUtil.getValueColor(this.getCellValue(table), this.getContext()) : rv;
            }
        };
    }
}
