package control;

/**
 * Prices as the server sends them.
 */
public class PriceUtils {
    /**
     * No price: null, not a number or not positive.
     */
    public static boolean isInvalid(Double price) {
        return price == null || price.isNaN() || price <= 0;
    }
}
