package atws.shared.ui.table;

import android.view.Gravity;
import android.view.View;

import atws.app.R;

/**
 * A quote row's column of the exchange, at the row's end: 15 percent of the row.
 */
public class TrailingColumn extends Column<Object> {
    public TrailingColumn() {
        super(15, Gravity.END, R.id.scanner_exchange, null);
    }

    @Override
    public CellHolder createCellHolder(View view) {
        return new CellHolder(view);
    }
}
