package atws.shared.util;

import java.util.Arrays;
import java.util.List;

import control.Record;

/**
 * Which contracts options are listed on.
 */
public class OptionsUtil {
    /**
     * The security types that options are listed on.
     */
    private static final List<String> OPTIONABLE = Arrays.asList("STK", "ETF", "IND", "FUT");

    /**
     * Options are listed on the record's contract: its type is one that has options.
     */
    public static boolean hasOptions(Record record) {
        return record != null && OPTIONABLE.contains(record.secType());
    }
}
