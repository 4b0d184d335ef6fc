package portfoliorows;

import model.TableRow;
import portfolio.Position;

/**
 * A row of the portfolio table, showing a position.
 */
public interface PortfolioRowData extends TableRow<Object, Object> {
    Position getPosition();
}
