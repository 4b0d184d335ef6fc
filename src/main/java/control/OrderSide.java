package control;

/**
 * The side of an order, by its code on the wire.
 */
public enum OrderSide {
    BUY('B'), SELL('S'), OTHER('?');

    private final char m_code;

    OrderSide(char code) {
        m_code = code;
    }

    public static OrderSide fromChar(char code) {
        for (OrderSide side : values()) {
            if (side.m_code == code) {
                return side;
            }
        }
        return OTHER;
    }

    public boolean isBuy() {
        return this == BUY;
    }

    public boolean isSell() {
        return this == SELL;
    }
}
