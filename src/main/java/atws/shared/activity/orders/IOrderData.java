package atws.shared.activity.orders;

/**
 * What the exit strategy protects: a working or filled order, or a position. Its side, size,
 * type and time in force, and the prices its exit legs start from.
 */
public interface IOrderData {
    String symbol();

    String account();

    String orderType();

    /**
     * The price the legs are placed around now.
     */
    String currentPrice();

    /**
     * The price the legs were first placed around.
     */
    String initialPrice();

    void setInitialPrice(String initialPrice);

    String validity();

    Number size();

    Character side();

    /**
     * Null for a position.
     */
    Long orderId();

    boolean isRepetitive();
}
