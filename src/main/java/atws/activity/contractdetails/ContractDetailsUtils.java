package atws.activity.contractdetails;

import control.Record;
import portfolio.PortfolioPosition;

/**
 * What contract details read of a record's positions.
 */
public class ContractDetailsUtils {
    /**
     * The signed size of the account's (key's) position in the record's contract; null when none
     * is known.
     */
    public static String positionSize(Record record, String key) {
        PortfolioPosition position = record.portfolio().position(key);
        return position == null ? null : position.position();
    }
}
