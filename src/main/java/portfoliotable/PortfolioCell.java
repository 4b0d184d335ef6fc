package portfoliotable;

import portfoliorows.PortfolioRowData;

/**
 * A portfolio row as a cell: its value is the position's symbol.
 */
public interface PortfolioCell extends PortfolioRowData {
    default Object getValue() {
        return getPosition() == null ? null : getPosition().getSymbolText();
    }
}
