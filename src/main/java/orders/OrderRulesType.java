package orders;

/**
 * What order rules are asked for: those of a new order, or of the orders attached to one.
 */
public enum OrderRulesType {
    INITIAL, ATTACH_BRACKET;

    /**
     * Rules of attached orders, asked for after the initial ones.
     */
    public static boolean secondary(OrderRulesType type) {
        return type == ATTACH_BRACKET;
    }
}
