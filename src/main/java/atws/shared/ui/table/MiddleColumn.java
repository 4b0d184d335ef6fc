package atws.shared.ui.table;

import android.view.Gravity;
import android.view.View;

import atws.app.R;

/**
 * A quote row's column of the change: 20 percent of the row.
 */
public class MiddleColumn extends Column<Object> {
    public MiddleColumn() {
        super(20, Gravity.END, R.id.scanner_change, null);
    }

    @Override
    public CellHolder createCellHolder(View view) {
        return new CellHolder(view);
    }
}
