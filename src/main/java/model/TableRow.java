package model;

import cells.CellData;

/**
 * A table row, with the record it shows, if any.
 */
public interface TableRow<R, D> extends CellData<R, D> {
    default R getRowData() {
        return null;
    }
}
