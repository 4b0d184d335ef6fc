package orders;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Which orders a table shows, by their status.
 */
public class OrdersStatusFilter {
    /**
     * The statuses of orders that still work.
     */
    public static final Set<String> WORKING = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("PendingSubmit", "PreSubmitted", "Submitted")));

    private final Set<String> m_statuses;

    private OrdersStatusFilter(Set<String> statuses) {
        m_statuses = statuses;
    }

    /**
     * Every order, whatever its status.
     */
    public static OrdersStatusFilter buildAllFilter() {
        return new OrdersStatusFilter(null);
    }

    /**
     * The orders of specific statuses: those that still work.
     */
    public static OrdersStatusFilter buildSpecificFilter() {
        return new OrdersStatusFilter(WORKING);
    }

    public boolean accepts(OrderData order) {
        return m_statuses == null || m_statuses.contains(order.field("STATUS"));
    }
}
