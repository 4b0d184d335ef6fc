package atws.shared.activity.orders;

/**
 * A screen that takes an order size from a link.
 */
public interface OrderSizeReceiver {
    void setOrderSize(double size);
}
