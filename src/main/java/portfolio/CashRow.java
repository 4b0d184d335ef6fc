package portfolio;

import model.TableRow;

/**
 * A row of a cash balance.
 */
public interface CashRow extends TableRow<Object, Object> {
    Position getPosition();

    String getSymbol();
}
