/*
 * Reads a value only from a PortfolioCell; any other cell data, and null, gives null.
 */
package atws.shared.ui.table;

import cells.CellData;
import portfoliotable.PortfolioCell;

/**
 * The value a cell holds.
 */
public class CellValues {
    public static Object getValue(CellData cellData) {
        return cellData instanceof PortfolioCell ? ((PortfolioCell) cellData).getValue() : null;
    }
}
