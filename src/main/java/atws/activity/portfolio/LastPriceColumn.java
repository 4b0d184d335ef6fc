/*
 * Defines the portfolio last-price column in a normal and a partition variant. Both read the last
 * price from a Position or a Record and ask for the last-price and last-price-attributes fields.
 * The cell holder writes the text in its colour, applies the row background and the tick
 * direction, and then lets the base holder finish the update.
 */
package atws.activity.portfolio;

import android.view.View;
import android.widget.TextView;

import atws.app.R;
import atws.shared.ui.table.CellStyler;
import atws.shared.ui.table.CellValues;
import atws.shared.ui.table.Column;
import atws.shared.util.BaseUIUtil;

import control.Record;

import marketdata.MarketDataFields;

import portfolio.Position;

import portfoliorows.PortfolioRowData;

import pricecolumns.MarketDataColumn;

import resources.StringResources;

import cells.CellData;

public class LastPriceColumn extends MarketDataColumn {

    /**
     * Both widths come from integer resources and are read once, when the class is initialised.
     */
    public static final int lastWidth = StringResources.getInteger(R.integer.portfolio_last_width_port);
    public static final int partitionLastWidth = StringResources.getInteger(R.integer.partition_portfolio_last_width_port);

    public LastPriceColumn(String id, int width) {
        super(id, width, R.id.column_1, new String[]{StringResources.getString(R.string.LAST)});
    }

    public static Column<? extends CellData> createLastColumn() {
        // The normal column uses id "p.lst"; the partition column below uses "pp.lst" and is built
        // with Column.createPartition.
        return Column.create(new LastPriceColumn("p.lst", lastWidth));
    }

    public static Column<? extends CellData> createPartitionLastColumn() {
        return Column.createPartition(new LastPriceColumn("pp.lst", partitionLastWidth));
    }

    @Override
    public MarketDataColumn.PriceCellHolder createCellHolder(View view) {
        return new MarketDataColumn.PriceCellHolder(view, getCellViewId(), getAlignment()) {
            @Override
            public String getText(Position record) {
                String text = LastPriceColumn.this.getPositionText(record);
                // The text is tagged onto the cell view under "LAST_COLUMN" before it is returned.
                BaseUIUtil.tagView(view, text, "LAST_COLUMN");
                return text;
            }

            @Override
            public void updateCell(CellData cellData, int row) {
                TextView cellView = getTextView();
                CellStyler.applyText(CellValues.getValue(cellData), cellView, getTextColor(cellData));
                CellStyler.applyRowBackground(cellView, row);
                // The cell data must be PortfolioRowData for this cast; a row without a position
                // gets tick direction 0.
                Position position = ((PortfolioRowData) cellData).getPosition();
                CellStyler.applyTickDirection(cellView, position != null ? position.getTickDirection() : 0);
                // The base update runs after the text, background and tick styling.
                super.updateCell(cellData, row);
            }

            @Override
            public boolean showsTickColor() {
                return true;
            }
        };
    }

    @Override
    public String getLastText(Position record) {
        return record.getLastPrice();
    }

    @Override
    public Integer[] getFieldIds() {
        // The column needs both the last price and its attributes.
        return new Integer[]{MarketDataFields.LAST_PRICE, MarketDataFields.LAST_PRICE_ATTRIBUTES};
    }

    @Override
    public String getRecordText(Record record) {
        // Records supply the same last-price value that getLastText reads from positions.
        return record.getLastPrice();
    }
}
