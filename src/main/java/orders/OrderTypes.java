package orders;

/**
 * Order types.
 */
public class OrderTypes {
    /**
     * Orders that fill at an average price over time: VWAP and the like.
     */
    public static boolean isAvgPriceType(String orderType) {
        return "VWAP".equals(orderType) || "AVG".equals(orderType);
    }
}
