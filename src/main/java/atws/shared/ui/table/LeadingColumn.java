package atws.shared.ui.table;

import android.view.Gravity;
import android.view.View;

import atws.app.R;

/**
 * A quote row's column of the symbol, at the row's start: 35 percent of the row.
 */
public class LeadingColumn extends Column<Object> {
    public LeadingColumn() {
        super(35, Gravity.START, R.id.scanner_symbol, null);
    }

    @Override
    public CellHolder createCellHolder(View view) {
        return new CellHolder(view);
    }
}
