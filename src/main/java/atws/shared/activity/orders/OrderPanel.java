package atws.shared.activity.orders;

/**
 * The buttons and fields of an order screen.
 */
public interface OrderPanel {
    void setButtonsEnabled(boolean enabled);

    /**
     * Shows the order's current values again.
     */
    void refresh();
}
