/*
 * Base for the columns that show a price. Subclasses supply the text from a position's last price
 * or from a market data record, and getPositionText chooses between them. Cells are
 * PriceCellHolder objects, which find their TextView once and, on each bind, write the text and
 * colour taken from the row's position.
 */
package pricecolumns;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import atws.shared.ui.table.CellHolder;
import atws.shared.ui.table.Column;
import cells.CellData;
import control.Record;
import model.TableRow;
import portfolio.Position;
import portfoliorows.PortfolioRowData;

/**
 * A column of a price: the record's when the position follows a record, else the position's.
 */
public abstract class MarketDataColumn extends Column {

    public MarketDataColumn(String id, int width, int cellViewId, String[] headers) {
        super(id, width, 5, cellViewId, headers);
    }

    public abstract String getLastText(Position position);

    public abstract String getRecordText(Record record);

    public String getPositionText(Position position) {
        // The record is used only when the position is record-based and has one. A record-based
        // position with a null record, or a position that is not record-based, falls back to
        // getLastText.
        return position.isRecordBased() && position.getRecord() != null ? getRecordText(position.getRecord()) : getLastText(position);
    }

    @Override
    public CellHolder createCellHolder(View view) {
        // Each cell holder gets the column's cell view id and alignment.
        return new PriceCellHolder(view, getCellViewId(), getAlignment());
    }

    /**
     * A price cell; its row's position gives the text.
     */
    public static class PriceCellHolder extends CellHolder<Object, Object> {
        private final TextView m_textView;

        public PriceCellHolder(View view, int cellViewId, int alignment) {
            super(view);
            // The view is either the TextView itself or a container holding it under cellViewId;
            // if neither yields one, m_textView is null and updateCell writes nothing.
            m_textView = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(cellViewId);
        }

        public TextView getTextView() {
            return m_textView;
        }

        public String getText(Position position) {
            return position.getLastPrice();
        }

        /**
         * Defaults: black text and no tick colour. Subclasses can override these public methods.
         */
        public int getTextColor(CellData cellData) {
            return Color.BLACK;
        }

        public boolean showsTickColor() {
            return false;
        }

        @Override
        public void bind(TableRow<Object, Object> row) {
            // Binding goes through updateCell with row index 0; updateCell never reads the index.
            updateCell(row, 0);
        }

        /**
         * Shows the position's text; the tick colour stays when the cell shows it.
         */
        public void updateCell(CellData cellData, int row) {
            // Only PortfolioRowData rows carry a position. Other rows, and rows whose position is
            // null, leave the cell's text and colour as they were.
            Position position = cellData instanceof PortfolioRowData ? ((PortfolioRowData) cellData).getPosition() : null;
            if (m_textView != null && position != null) {
                m_textView.setText(getText(position));
                // When the cell shows a tick colour, its colour is left as it is; otherwise
                // getTextColor is written on every update.
                if (!showsTickColor()) {
                    m_textView.setTextColor(getTextColor(cellData));
                }
            }
        }
    }
}
