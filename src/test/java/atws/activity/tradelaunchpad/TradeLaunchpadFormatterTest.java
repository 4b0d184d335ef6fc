/*
 * Checks the two launchpad formatters on records with just a change and a status field.
 * formatStatus signs a bare change and shows Halted when the status is "5", and formatChange
 * passes an already signed or empty change through as it is.
 */
package atws.activity.tradelaunchpad;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import atws.shared.persistent.StorageTestBase;
import control.Record;

public class TradeLaunchpadFormatterTest extends StorageTestBase {

    /**
     * Builds a record from just the two fields the formatters read; a null status is stored as a
     * null map value.
     */
    private static Record record(String change, String status) {
        Map<String, String> fields = new HashMap<>();
        fields.put("CHANGE", change);
        fields.put("STATUS_INFO", status);
        return new Record(fields);
    }

    @Test
    public void changeIsSignedAndAHaltReplacesIt() {
        assertEquals("+1.25", TradeLaunchpadFormatter.formatStatus(record("1.25", "")));
        assertEquals("-0.4", TradeLaunchpadFormatter.formatStatus(record("-0.4", null)));
        assertEquals("+0.10", TradeLaunchpadFormatter.formatChange(record("+0.10", null)));
        assertEquals("", TradeLaunchpadFormatter.formatChange(record("", null)));
        assertEquals("Halted", TradeLaunchpadFormatter.formatStatus(record("-0.4", "5")));
    }
}
