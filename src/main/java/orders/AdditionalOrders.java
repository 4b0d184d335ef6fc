package orders;

/**
 * The orders the rules propose to attach to an order.
 */
public class AdditionalOrders {
    private final OrderPreset m_defaultPreset;

    public AdditionalOrders(OrderPreset defaultPreset) {
        m_defaultPreset = defaultPreset;
    }

    public OrderPreset defaultPreset() {
        return m_defaultPreset;
    }
}
