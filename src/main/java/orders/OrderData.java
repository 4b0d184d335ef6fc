/*
 * Wraps one order's fields from the server, keyed by names such as "PRICE", "SIDE" and "ORDER_ID",
 * and reads each field through its own accessor. Numeric fields go through
 * NumberUtils.parseDouble, single-letter codes take the first character, ids go through
 * Long.valueOf, and flags count as set only for "1". The only state of its own is the initial
 * price, which replaces the current price once setInitialPrice stores one. The account also falls
 * back to the app's current account.
 */
package orders;

import java.util.Map;

/**
 * An order as the server sends it: its fields by name.
 */
public class OrderData implements atws.shared.activity.orders.IOrderData {
    /**
     * The caller's map is stored by reference, so later changes to it show through every accessor.
     */
    private final Map<String, String> m_fields;
    /**
     * Stays null until setInitialPrice is called, and until then initialPrice falls back to the
     * PRICE field.
     */
    private String m_initialPrice;

    public OrderData(Map<String, String> fields) {
        m_fields = fields;
    }

    /**
     * Gives access to any field without its own accessor; an absent key yields null.
     */
    public String field(String name) {
        return m_fields.get(name);
    }

    public String getOrderTime() {
        return m_fields.get("TIME");
    }

    public String getFilledSize() {
        return m_fields.get("FILLED");
    }

    public String getTotalSize() {
        return m_fields.get("QUANTITY");
    }

    public String getAvgPrice() {
        return m_fields.get("AVG_PRICE");
    }

    public String getLastFillPrice() {
        return m_fields.get("LAST_FILL_PRICE");
    }

    /**
     * The holder of an external position the order belongs to; none here.
     */
    public String getExtPosHolder() {
        return m_fields.get("EXT_POS_HOLDER");
    }

    /**
     * An empty SYMBOL counts as no symbol here, while symbol() still returns the empty string as
     * is.
     */
    public boolean hasSymbol() {
        String symbol = m_fields.get("SYMBOL");
        return symbol != null && !symbol.isEmpty();
    }

    public String symbol() {
        return m_fields.get("SYMBOL");
    }

    public String status() {
        return m_fields.get("STATUS");
    }

    /**
     * Reads the same FILLED field as getFilledSize, but as a parsed number instead of raw text.
     */
    public Number cumFill() {
        return utils.NumberUtils.parseDouble(m_fields.get("FILLED"));
    }

    public Double limitPrice() {
        return utils.NumberUtils.parseDouble(m_fields.get("PRICE"));
    }

    @Override
    public String account() {
        String account = m_fields.get("ACCOUNT");
        // The fallback applies only when ACCOUNT is absent: an empty string is returned as is, and
        // with no current account the result stays null.
        if (account == null && control.AppContext.instance().currentAccount() != null) {
            account = control.AppContext.instance().currentAccount().getAccountId();
        }
        return account;
    }

    @Override
    public String orderType() {
        return m_fields.get("ORDER_TYPE");
    }

    /**
     * The order's limit price, around which its exits are placed.
     */
    @Override
    public String currentPrice() {
        return m_fields.get("PRICE");
    }

    @Override
    public String initialPrice() {
        // If PRICE is "101.5" and nothing was set, this gives "101.5"; after
        // setInitialPrice("100") it gives "100" even when PRICE later changes.
        return m_initialPrice != null ? m_initialPrice : currentPrice();
    }

    @Override
    public void setInitialPrice(String initialPrice) {
        m_initialPrice = initialPrice;
    }

    @Override
    public String validity() {
        return m_fields.get("TIF");
    }

    @Override
    public Number size() {
        return utils.NumberUtils.parseDouble(m_fields.get("QUANTITY"));
    }

    @Override
    public Character side() {
        String side = m_fields.get("SIDE");
        // Only the first character is kept, so "SELL" would give 'S'; a null or empty field gives
        // null.
        return side == null || side.isEmpty() ? null : side.charAt(0);
    }

    @Override
    public Long orderId() {
        String id = m_fields.get("ORDER_ID");
        // Long.valueOf throws NumberFormatException on non-numeric text, and nothing here catches
        // it.
        return id == null || id.isEmpty() ? null : Long.valueOf(id);
    }

    @Override
    public boolean isRepetitive() {
        // Only the exact text "1" counts as repetitive; "true" or "Y" read as false.
        return "1".equals(m_fields.get("REPETITIVE"));
    }

    public String conid() {
        return m_fields.get("CONID");
    }

    /** The fields below are those of orders with attached exits and allocations; null when the order has none. */
    public String allocation() {
        return m_fields.get("ALLOCATION");
    }

    public String profitTakerPrice() {
        return m_fields.get("PROFIT_TAKER_PRICE");
    }

    public String stopLossPrice() {
        return m_fields.get("STOP_LOSS_PRICE");
    }

    /**
     * These exit ids are parsed as Double, unlike orderId and exitOrderId, which are Long.
     */
    public Double profitTakerOrderId() {
        return utils.NumberUtils.parseDouble(m_fields.get("PROFIT_TAKER_ORDER_ID"));
    }

    public Double stopLossOrderId() {
        return utils.NumberUtils.parseDouble(m_fields.get("STOP_LOSS_ORDER_ID"));
    }

    public Double parentPrice() {
        return utils.NumberUtils.parseDouble(m_fields.get("PARENT_PRICE"));
    }

    public Boolean agPrice() {
        // Three-valued: null when the key is absent, true only for "1", and false for any other
        // value, including a key mapped to null.
        return m_fields.containsKey("AG_PRICE") ? "1".equals(m_fields.get("AG_PRICE")) : null;
    }

    public Character attachId() {
        String id = m_fields.get("ATTACH_ID");
        // Keeps only the first character of ATTACH_ID; null or empty gives null.
        return id == null || id.isEmpty() ? null : id.charAt(0);
    }

    public Double minSize() {
        return utils.NumberUtils.parseDouble(m_fields.get("MIN_SIZE"));
    }

    public String attachmentId() {
        return m_fields.get("ATTACHMENT_ID");
    }

    public String group() {
        return m_fields.get("GROUP");
    }

    public Boolean postTrade() {
        return m_fields.containsKey("POST_TRADE") ? "1".equals(m_fields.get("POST_TRADE")) : null;
    }

    public Boolean exitOrderOpen() {
        return m_fields.containsKey("EXIT_ORDER_OPEN") ? "1".equals(m_fields.get("EXIT_ORDER_OPEN")) : null;
    }

    public Long exitOrderId() {
        String id = m_fields.get("EXIT_ORDER_ID");
        // Parsed like orderId: empty means null, and non-numeric text throws.
        return id == null || id.isEmpty() ? null : Long.valueOf(id);
    }

    public Boolean durationFlag() {
        return m_fields.containsKey("DURATION") ? "1".equals(m_fields.get("DURATION")) : null;
    }

    public String durationDate() {
        return m_fields.get("DURATION_DATE");
    }

    public String orderOrigin() {
        return m_fields.get("ORDER_ORIGIN");
    }

    public String groupId() {
        return m_fields.get("GROUP_ID");
    }
}
