package atws.shared.activity.orders;

/**
 * Where an order entry's request stands.
 */
public enum OrderRequestState {
    IDLE, PREVIEWING, PREVIEWED, SUBMITTING, SUBMITTED, FAILED;

    /**
     * The order may be sent: its preview came and nothing is in flight.
     */
    public boolean canSubmit() {
        return this == PREVIEWED;
    }
}
