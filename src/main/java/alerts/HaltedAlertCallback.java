package alerts;

/**
 * Told when the server halts trading and sends why.
 */
public interface HaltedAlertCallback {
    void onHalted(String message);

    boolean canShow();
}
