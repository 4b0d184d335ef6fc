package atws.shared.activity.orders;

/**
 * A screen that can switch the order to overnight trading.
 */
public interface OvernightTradingSwitcher {
    void switchToOvernightTrading();
}
