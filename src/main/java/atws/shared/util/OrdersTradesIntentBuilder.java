package atws.shared.util;

import android.content.Context;
import android.content.Intent;

import activity.ActivityTracker;
import atws.shared.orderstrades.OrdersTradesPageType;

/**
 * Opens the orders and trades screen on a page.
 */
public class OrdersTradesIntentBuilder {
    private final OrdersTradesPageType m_page;
    private boolean m_singleWindow;
    private boolean m_openInRoot;
    private boolean m_showHeader = true;
    private boolean m_filterable;

    public OrdersTradesIntentBuilder(OrdersTradesPageType page) {
        m_page = page;
    }

    /**
     * @param singleWindow the screen shows the page alone, without the other pages.
     */
    public OrdersTradesIntentBuilder setSingleWindow(boolean singleWindow) {
        m_singleWindow = singleWindow;
        return this;
    }

    /**
     * @param openInRoot the screen opens as the root of the app's navigation.
     */
    public OrdersTradesIntentBuilder setOpenInRoot(boolean openInRoot) {
        m_openInRoot = openInRoot;
        return this;
    }

    /**
     * Null when the app has no orders and trades screen.
     */
    public Intent build(Context context) {
        Class<?> screen = ActivityTracker.getActivityClasses().getOrdersTradesActivityClass();
        return screen == null ? null : new Intent(context, screen).putExtra("atws.orders.page", m_page.name())
                .putExtra("atws.orders.single", m_singleWindow).putExtra("open_in_root", m_openInRoot)
                .putExtra("atws.orders.header", m_showHeader).putExtra("atws.orders.filterable", m_filterable);
    }

    /**
     * @param showHeader the screen shows its header over the page.
     */
    public OrdersTradesIntentBuilder setShowHeader(boolean showHeader) {
        m_showHeader = showHeader;
        return this;
    }

    /**
     * @param filterable the page offers its filters.
     */
    public OrdersTradesIntentBuilder setFilterable(boolean filterable) {
        m_filterable = filterable;
        return this;
    }
}
