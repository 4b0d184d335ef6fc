package orders;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An order as it is sent to preview or to place: the account, the instrument, the side ('B' or
 * 'S'), the size, the type, the limit price and the time in force; with an order id it modifies
 * that order.
 */
public class OrderPayload {
    private final String m_account;
    private final String m_conid;
    private final char m_side;
    private final double m_quantity;
    private final OrderTypeToken m_orderType;
    private final Double m_price;
    private final TimeInForceToken m_tif;
    private Long m_orderId;

    public OrderPayload(String account, String conid, char side, double quantity, OrderTypeToken orderType, Double price, TimeInForceToken tif) {
        m_account = account;
        m_conid = conid;
        m_side = side;
        m_quantity = quantity;
        m_orderType = orderType;
        m_price = price;
        m_tif = tif;
    }

    public OrderPayload orderId(Long orderId) {
        m_orderId = orderId;
        return this;
    }

    public Long orderId() {
        return m_orderId;
    }

    public String account() {
        return m_account;
    }

    public char side() {
        return m_side;
    }

    public double quantity() {
        return m_quantity;
    }

    /**
     * The request of the type ("orderPreview", "placeOrder") for this order.
     */
    public Map<String, String> toRequest(String type) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", type);
        request.put("account", m_account);
        request.put("conid", m_conid);
        request.put("side", String.valueOf(m_side));
        request.put("quantity", m_quantity == Math.rint(m_quantity) ? Long.toString((long) m_quantity) : Double.toString(m_quantity));
        request.put("orderType", m_orderType.code());
        if (m_price != null && m_orderType != OrderTypeToken.MARKET) {
            request.put("price", m_price.toString());
        }
        request.put("tif", m_tif.getCode());
        if (m_orderId != null) {
            request.put("orderId", m_orderId.toString());
        }
        return request;
    }
}
