package atws.activity.contractdetails;

import control.Record;

/**
 * Rules of the contract details screen.
 */
public class ContractDetailsUtil {
    /**
     * Orders may be placed for the record's contract: there is one, and it has not stopped trading.
     */
    public static boolean isTradable(Record record) {
        return record != null && !record.isClosed();
    }
}
