/*
 * Defines a portfolio table column whose cells show a position's symbol text. The constructors fix
 * the column's gravity, id and cell view, take the alignments from the caller, and the shorter
 * constructor supplies the instrument label. Cell values come only from PortfolioCell data. The
 * nested view holder binds Position rows, and subclasses can change the shown text through
 * getDisplayText and add work through onRowBound.
 */
package atws.activity.portfolio;

import android.view.Gravity;
import android.view.View;

import atws.app.R;
import atws.shared.ui.table.CellViewHolder;
import atws.shared.ui.table.Column;

import cells.CellData;

import portfolio.Position;

import portfoliotable.PortfolioCell;

import resources.StringResources;

import utils.AppLogger;

public abstract class PortfolioColumn extends Column {
    public PortfolioColumn(String fragmentTag, int width, int textAlign, int alignL) {
        this(fragmentTag, width, textAlign, alignL, StringResources.getString(R.string.INSTRUMENT));
    }

    @Override
    public String getHeaderText() {
        // The header is always the contract-details string, whatever label was passed to the
        // constructor.
        return StringResources.getString(R.string.CONTRACT_DETAILS);
    }

    public PortfolioColumn(String fragmentTag, int width, int textAlign, int alignL, String label) {
        super(fragmentTag, width, Gravity.START, R.id.COLUMN_0, new String[]{label});
        setAlignment(alignL);
        setCellViewId(R.id.SYMBOL);
        setTextAlign(textAlign);
    }

    @Override
    public Object getCellValue(CellData c) {
        // Data that is not a PortfolioCell, null included, yields null.
        if (!(c instanceof PortfolioCell))
            return null;
        return ((PortfolioCell)c).getValue();
    }

    public static class PositionViewHolder extends CellViewHolder {
        public PositionViewHolder(View view) {
            super(view);
        }
        
        @Override
        public final void bindRow(CellData row) {
            // Rows that are not a Position are ignored without logging.
            if (!(row instanceof Position))
                return;
            Position pos = (Position)row;
            // A Position with no underlying position is logged, and the method returns before any
            // text or color is set.
            if (pos.getPosition() == null) {
                AppLogger.warn("no position for row: " + row);
                return;
            }

            setText(getDisplayText(pos));
            setTextColor(getDefaultTextColor());
            onRowBound(pos);
        }
        
        public CharSequence getDisplayText(Position pos) {
            return pos.getSymbolText();
        }

        /**
         * Hook called after the text and color are set; it does nothing by default.
         */
        public void onRowBound(Position pos) {}
    }
}
