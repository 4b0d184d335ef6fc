/*
 * A table column whose cells each show text for one portfolio position. getLastSizeText chooses
 * the source of that text: the position's record when the position is record-based and has one,
 * otherwise the position itself. Subclasses supply the two abstract text methods. createCellHolder
 * returns a holder that sends each cell back through getLastSizeText. The holder's bind writes
 * both the text and a colour, and the colour is fixed when the holder is built.
 */
package columns;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import atws.shared.ui.table.CellHolder;
import atws.shared.ui.table.Column;
import control.Record;
import model.TableRow;
import portfolio.Position;
import portfoliorows.PortfolioRowData;

/**
 * A column of a position's field: the record's value when the position follows a record, else
 * the position's own.
 */
public abstract class PortfolioBaseColumn extends Column {

    public PortfolioBaseColumn(String id, int width, int cellViewId, String[] headers) {
        super(id, width, 5, cellViewId, headers);
    }

    public abstract String getPositionText(Position position);

    public abstract String getRecordText(Record record);

    public String getLastSizeText(Position position) {
        // Both checks are needed: a record-based position whose record is still null falls back to
        // getPositionText instead of handing null to getRecordText.
        return position.isRecordBased() && position.getRecord() != null ? getRecordText(position.getRecord()) : getPositionText(position);
    }

    public PortfolioBaseHolder createPositionHolder(View parentView) {
        // The anonymous holder sends every cell through this column's getLastSizeText, so a
        // subclass changes the cell text only by overriding the two abstract text methods.
        return new PortfolioBaseHolder(parentView, getTextSize(), getTextColor()) {
            @Override
            public String getCellText(Position position) {
                return getLastSizeText(position);
            }
        };
    }

    @Override
    public CellHolder createCellHolder(View view) {
        return createPositionHolder(view);
    }

    /**
     * A cell of a position's text, coloured by its holder.
     */
    public abstract static class PortfolioBaseHolder extends CellHolder<Object, Object> {
        private final int m_textColor;

        public PortfolioBaseHolder(View view, float textSize, int textColor) {
            super(view);
            m_textColor = textColor;
        }

        public abstract String getCellText(Position position);

        @Override
        public void bind(TableRow<Object, Object> row) {
            View view = view();
            // Non-text views, rows of other kinds and rows without a position are skipped. The
            // view keeps whatever it showed before.
            if (view instanceof TextView && row instanceof PortfolioRowData && ((PortfolioRowData) row).getPosition() != null) {
                ((TextView) view).setText(getCellValue(row));
                ((TextView) view).setTextColor(getCellColor(row));
            }
        }

        /**
         * The cast is unchecked: a caller other than bind must pass a PortfolioRowData row.
         */
        public String getCellValue(TableRow row) {
            return getCellText(((PortfolioRowData) row).getPosition());
        }

        /**
         * Integer.MAX_VALUE: no colour of its own.
         */
        public int getRawValue(TableRow row) {
            return Integer.MAX_VALUE;
        }

        /**
         * Ignores both row and rowType and returns the colour given to the constructor; a subclass
         * may override this to colour rows one by one.
         */
        public int getCellTextColor(TableRow row, int rowType) {
            return m_textColor;
        }

        public int getCellColor(TableRow row) {
            return getCellTextColor(row, getRowType());
        }
    }
}
