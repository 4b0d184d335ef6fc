package instrumentcolumn;

import atws.shared.ui.table.Column;

/**
 * A column of the instrument's name.
 */
public abstract class InstrumentColumn extends Column {
    public InstrumentColumn(String id, int width, int alignment, int cellViewId, String[] headers) {
        super(id, width, alignment, cellViewId, headers);
    }
}
