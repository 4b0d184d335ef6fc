package control;

/**
 * Records that carry an order's status.
 */
public class OrderRecordHelper {
    /** The kind of listener an order screen subscribes a record with. */
    public static final String RECORD_LISTENER_TYPE = "order";

    /**
     * A record with an order status is an order's record.
     */
    public static boolean isStatusRecord(String status) {
        return status != null && !status.isEmpty();
    }
}
