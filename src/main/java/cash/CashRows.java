package cash;

import android.view.View;

import atws.shared.ui.table.CellHolder;

/**
 * The cash rows of the portfolio.
 */
public class CashRows {
    /**
     * A cash row's view.
     */
    public static class Holder extends CellHolder<Object, Object> {
        public Holder(View view) {
            super(view);
        }
    }
}
