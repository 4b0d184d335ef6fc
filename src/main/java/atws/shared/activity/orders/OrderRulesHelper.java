package atws.shared.activity.orders;

import control.Record;
import orders.OrderRulesResponse;

/**
 * Where order rules are kept.
 */
public class OrderRulesHelper {
    /**
     * The key of the rules of the record's contract; null without a record or rules.
     */
    public static String getRulesKey(Record record, OrderRulesResponse response) {
        if (record == null || response == null || record.conidExch() == null) {
            return null;
        }
        return record.conidExch() + "/" + response.rulesType();
    }
}
