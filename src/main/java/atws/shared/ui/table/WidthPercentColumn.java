package atws.shared.ui.table;

import android.view.Gravity;
import android.view.View;

import atws.app.R;

/**
 * A quote row's column of the last price, of the given percent of the row.
 */
public class WidthPercentColumn extends Column<Object> {
    public WidthPercentColumn(int percent) {
        super(percent, Gravity.END, R.id.scanner_last, null);
    }

    @Override
    public CellHolder createCellHolder(View view) {
        return new CellHolder(view);
    }
}
