package atws.shared.ui.table;

import android.view.View;

import model.TableRow;
import tabledata.TableRowData;

/**
 * The row-wide part of a row's binding.
 */
public class RowCellHolder extends CellHolder<RowRecord, TableRowData> {
    public RowCellHolder(View view) {
        super(view);
    }

    @Override
    public void bind(TableRow<RowRecord, TableRowData> row) {
    }
}
