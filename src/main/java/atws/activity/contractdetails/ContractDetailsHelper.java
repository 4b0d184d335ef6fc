package atws.activity.contractdetails;

import control.Record;

/**
 * The values contract details show of a record for a position key.
 */
public class ContractDetailsHelper {
    /**
     * The size of the key's position in the record's contract; null when none is known.
     */
    public static String getFieldValue(Record record, String key) {
        return ContractDetailsUtils.positionSize(record, key);
    }
}
