/*
 * Holds an order or position together with the exit orders attached to it, and turns those exits
 * into placeOrder requests. Instances come from the public constructor, which sets no stop price,
 * or from createExitOrder, which also sets a local id, parent account, outside-hours flag and
 * transmit flag. Children are added with addChildOrder. childRequests then builds one request map
 * per child, in the order they were added. All the maps share one ocaGroup name, and they carry a
 * parentId only when the parent has an id and OCA linking is off.
 */
package orders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An order with its attached exit orders, as the exit strategy sends it: the order (or position)
 * it protects, and the children, each an exit order on the other side. With OCA linking, the
 * children work at once and one filling cancels the others; else they are attached to the order
 * and work once it fills.
 */
public class OrderRequest {
    private final String m_account;
    private final String m_conid;
    private final char m_side;
    private final double m_quantity;
    private final Double m_limitPrice;
    /**
     * A primitive that the public constructor sets to 0; only price() reads it, and only for stop
     * orders.
     */
    private final double m_auxPrice;
    private final String m_orderType;
    private final Double m_profitTakerPrice;
    private final Double m_stopLossPrice;
    private final Double m_profitTakerOrderId;
    private final Double m_stopLossOrderId;
    private final Double m_parentPrice;
    private final String m_validity;
    private final String m_exchange;
    private final String m_secType;
    private final Long m_orderId;
    private final Boolean m_agPrice;
    private final Character m_attachId;
    private final String m_allocation;
    private final String m_destination;
    private final boolean m_discretionaryAllowed;
    private final Double m_minSize;
    private final String m_attachmentId;
    private final String m_group;
    private final Boolean m_postTrade;
    private final boolean m_repetitive;
    /**
     * Insertion order matters: the first child's local id names the OCA group in childRequests.
     */
    private final List<OrderRequest> m_children = new ArrayList<>();
    private Boolean m_transmit;
    private Boolean m_outsideRth;
    /**
     * Set only by createExitOrder; childRequests reads it from the first child to build the OCA
     * group name.
     */
    private String m_localId;
    private String m_parentAccount;
    private Boolean m_exitOrderOpen;
    private Long m_exitOrderId;
    private String m_orderOrigin;
    private Boolean m_durationFlag;
    private String m_durationDate;
    private String m_groupId;
    /**
     * False unless setOcaLinked is called; it decides between an OCA group and a bracket attached
     * to the parent id.
     */
    private boolean m_ocaLinked;

    public OrderRequest(String account, String conid, Character side, double quantity, Double limitPrice, String orderType, Double profitTakerPrice, Double stopLossPrice,
                        Double profitTakerOrderId, Double stopLossOrderId, Double parentPrice, String validity, String exchange, String secType, Long orderId, Boolean agPrice,
                        Character attachId, String allocation, String destination, boolean discretionaryAllowed, Double minSize, String attachmentId, String group,
                        Boolean postTrade, boolean repetitive) {
        // Passes 0 as the stop price, so an order built this way reports 0 from price() if its
        // type is STP.
        this(account, conid, side, quantity, limitPrice, 0d, orderType, profitTakerPrice, stopLossPrice, profitTakerOrderId, stopLossOrderId, parentPrice, validity, exchange,
                secType, orderId, agPrice, attachId, allocation, destination, discretionaryAllowed, minSize, attachmentId, group, postTrade, repetitive);
    }

    private OrderRequest(String account, String conid, Character side, double quantity, Double limitPrice, double auxPrice, String orderType, Double profitTakerPrice,
                         Double stopLossPrice, Double profitTakerOrderId, Double stopLossOrderId, Double parentPrice, String validity, String exchange, String secType,
                         Long orderId, Boolean agPrice, Character attachId, String allocation, String destination, boolean discretionaryAllowed, Double minSize,
                         String attachmentId, String group, Boolean postTrade, boolean repetitive) {
        m_account = account;
        m_conid = conid;
        // A null side becomes 'B', so side() never has to deal with a missing value.
        m_side = side == null ? 'B' : side;
        m_quantity = quantity;
        m_limitPrice = limitPrice;
        m_auxPrice = auxPrice;
        m_orderType = orderType;
        m_profitTakerPrice = profitTakerPrice;
        m_stopLossPrice = stopLossPrice;
        m_profitTakerOrderId = profitTakerOrderId;
        m_stopLossOrderId = stopLossOrderId;
        m_parentPrice = parentPrice;
        m_validity = validity;
        m_exchange = exchange;
        m_secType = secType;
        m_orderId = orderId;
        m_agPrice = agPrice;
        m_attachId = attachId;
        m_allocation = allocation;
        m_destination = destination;
        m_discretionaryAllowed = discretionaryAllowed;
        m_minSize = minSize;
        m_attachmentId = attachmentId;
        m_group = group;
        m_postTrade = postTrade;
        m_repetitive = repetitive;
    }

    /**
     * An exit order: a limit order at limitPrice (a profit taker) or a stop order at auxPrice (a
     * stop loss), with the local id oid.
     */
    public static OrderRequest createExitOrder(String account, String conid, double quantity, String exchange, String secType, String group, OrderTypeToken type,
                                               char side, double limitPrice, double auxPrice, String oid, String parentAccount, String validity, Boolean outsideRth,
                                               Boolean ocaFill, String destination, Boolean transmit, boolean discretionaryAllowed) {
        // An exit order has no order id, no bracket prices and no allocation, and it is never
        // repetitive; its type is stored as the token's code, for example "STP".
        OrderRequest r = new OrderRequest(account, conid, side, quantity, limitPrice, auxPrice, type.code(), null, null, null, null, null, validity, exchange, secType, null,
                null, null, null, destination, discretionaryAllowed, null, null, group, null, false);
        r.m_localId = oid;
        r.m_parentAccount = parentAccount;
        r.m_outsideRth = outsideRth;
        r.m_transmit = transmit;
        return r;
    }

    public String account() {
        return m_account;
    }

    public String conid() {
        return m_conid;
    }

    public char side() {
        return m_side;
    }

    public double quantity() {
        return m_quantity;
    }

    public String exchange() {
        return m_exchange;
    }

    public String secType() {
        return m_secType;
    }

    public String orderType() {
        return m_orderType;
    }

    /**
     * The limit price, or for a stop order its stop price.
     */
    public Double price() {
        // For an STP order with auxPrice 95 this returns 95.0 whatever the limit price is; for any
        // other type it returns m_limitPrice, which may be null.
        return OrderTypeToken.STOP.code().equals(m_orderType) ? Double.valueOf(m_auxPrice) : m_limitPrice;
    }

    public String validity() {
        return m_validity;
    }

    public Long orderId() {
        return m_orderId;
    }

    public Boolean transmit() {
        return m_transmit;
    }

    public String destination() {
        return m_destination;
    }

    public boolean discretionaryAllowed() {
        return m_discretionaryAllowed;
    }

    /**
     * An order of an advisor's group carries no account of its own.
     */
    public boolean isGroupOrder() {
        return m_group != null && !m_group.isEmpty();
    }

    /**
     * The account as a number, when its code is one.
     */
    public Long accountId() {
        try {
            // "12345" gives 12345, while a code with letters such as "U123" fails to parse and
            // gives null, as does a null account.
            return m_account == null ? null : Long.valueOf(m_account);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String accountCode() {
        return m_account;
    }

    public Boolean exitOrderOpen() {
        return m_exitOrderOpen;
    }

    public void setExitOrderOpen(Boolean exitOrderOpen) {
        m_exitOrderOpen = exitOrderOpen;
    }

    public Long exitOrderId() {
        return m_exitOrderId;
    }

    public void setExitOrderId(Long exitOrderId) {
        m_exitOrderId = exitOrderId;
    }

    /**
     * In childRequests a child's own origin takes precedence over this one.
     */
    public void setOrderOrigin(String orderOrigin) {
        m_orderOrigin = orderOrigin;
    }

    public void setDurationFlag(Boolean durationFlag) {
        m_durationFlag = durationFlag;
    }

    public void setDurationDate(String durationDate) {
        m_durationDate = durationDate;
    }

    public void setGroupId(String groupId) {
        m_groupId = groupId;
    }

    public boolean ocaLinked() {
        return m_ocaLinked;
    }

    public void setOcaLinked(boolean ocaLinked) {
        m_ocaLinked = ocaLinked;
    }

    public void addChildOrder(OrderRequest child) {
        // No duplicate check: adding the same child twice produces two requests.
        m_children.add(child);
    }

    public List<OrderRequest> childOrders() {
        // Returns the live list, so changes made by the caller affect the next childRequests call.
        return m_children;
    }

    /**
     * The place requests of the exit orders: attached to this order, or with OCA linking in one
     * group of their own.
     */
    public List<Map<String, String>> childRequests() {
        List<Map<String, String>> requests = new ArrayList<>();
        // With OCA linking or no parent id, the name is "oca" plus the first child's local id, or
        // null when there are no children. Otherwise it is "bracket" plus the parent id, so order
        // 42 gives "bracket42".
        String ocaGroup = m_ocaLinked || m_orderId == null ? (m_children.isEmpty() ? null : "oca" + m_children.get(0).m_localId) : "bracket" + m_orderId;
        for (OrderRequest child : m_children) {
            Map<String, String> request = new LinkedHashMap<>();
            request.put("type", "placeOrder");
            // Each exit is sent under the parent's account, not the child's own.
            request.put("account", m_account);
            request.put("conid", child.m_conid);
            request.put("side", String.valueOf(child.m_side));
            // Whole sizes are sent without a decimal part, so 100.0 becomes "100" while 2.5 stays
            // "2.5".
            request.put("quantity", child.m_quantity == Math.rint(child.m_quantity) ? Long.toString((long) child.m_quantity) : Double.toString(child.m_quantity));
            request.put("orderType", child.m_orderType);
            // Goes through child.price(), so stop-loss exits send their stop price and profit
            // takers their limit price.
            request.put("price", String.valueOf(child.price()));
            // A null or empty validity falls back to TimeInForceToken.DEFAULT, whose code is
            // "DAY".
            request.put("tif", child.m_validity == null || child.m_validity.isEmpty() ? TimeInForceToken.DEFAULT.getCode() : child.m_validity);
            request.put("ocaGroup", ocaGroup);
            // Only exits attached to an existing parent carry parentId; OCA-linked exits work on
            // their own.
            if (!m_ocaLinked && m_orderId != null) {
                request.put("parentId", m_orderId.toString());
            }
            // The key is written only if either order has an origin, so no null value ends up in
            // the map.
            if (m_orderOrigin != null || child.m_orderOrigin != null) {
                request.put("orderOrigin", child.m_orderOrigin != null ? child.m_orderOrigin : m_orderOrigin);
            }
            requests.add(request);
        }
        return requests;
    }
}
