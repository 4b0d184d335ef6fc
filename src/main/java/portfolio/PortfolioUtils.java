package portfolio;

import control.AppContext;
import control.Record;
import control.RecordFieldsKt;
import contract.SecType;

/**
 * What may be done with a position.
 */
public class PortfolioUtils {
    /**
     * A size or value that holds a digit other than 0; false for null or empty.
     */
    public static boolean isNotZero(String value) {
        return value != null && value.matches(".*[1-9].*");
    }

    /**
     * A size without the decimals of a whole number ("100" of "100.0").
     */
    public static String formatSize(String size) {
        return size == null ? "" : size.replaceAll("\\.0+$", "");
    }

    /**
     * A held option may be exercised where the session allows it.
     */
    public static boolean canExercise(Record record) {
        return record != null && SecType.get(record.secType()) == SecType.OPTION && isNotZero(record.position())
                && AppContext.instance().features() != null && AppContext.instance().features().optionExerciseEnabled();
    }

    /**
     * The exit strategy protects a held position.
     */
    public static boolean canUseLorreVik(Record record) {
        return record != null && isNotZero(record.position());
    }

    /**
     * A long position of a contract the swap sells may be exchanged for another.
     */
    public static boolean canExchangePosition(Record record) {
        return record != null && record.isLong() && RecordFieldsKt.isSwapSource(record);
    }
}
