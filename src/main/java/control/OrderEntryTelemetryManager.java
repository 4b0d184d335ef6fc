package control;

/**
 * The order entry's usage: what last set an order's field.
 */
public class OrderEntryTelemetryManager {
    /**
     * Who set a field: the user, or the app (a preset, the rules' defaults).
     */
    public enum TouchedBy {
        USER, APP
    }
}
