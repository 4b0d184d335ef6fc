package portfolio;

import control.Record;

/**
 * The account's position in a contract that takes closing orders only (Record.getPosition).
 */
public class PositionUtil {
    /**
     * There is a position to close: the contract takes closing orders only, and the account holds
     * some of it, long or short.
     */
    public static boolean isCloseOnly(Record record) {
        return size(record) != 0;
    }

    /**
     * The position is long: more than nothing held.
     */
    public static boolean isLongPosition(Record record) {
        return size(record) > 0;
    }

    private static double size(Record record) {
        String position = record == null ? null : record.getPosition();
        try {
            return position == null ? 0 : Double.parseDouble(position.replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A position to swap: a number other than zero.
     */
    public static boolean isValidPosition(String position) {
        try {
            return position != null && Double.parseDouble(position.replace(",", "")) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
