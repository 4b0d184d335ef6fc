package rows;

import cells.CellData;
import portfolio.Position;

/**
 * A row of the positions table.
 */
public interface RowItem extends CellData<Object, Object> {
    Position position();
}
