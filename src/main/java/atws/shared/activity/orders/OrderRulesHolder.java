package atws.shared.activity.orders;

import atws.shared.activity.base.BaseSubscriptionHelper;
import atws.shared.activity.base.TabContext;
import control.Record;

/**
 * A subscription that keeps an order's rules and the order's state for an order controller; its
 * tab content is its chart subscription, made on first need.
 */
public interface OrderRulesHolder extends TabContext {
    Record getRecord();

    boolean isOrderEditMode();

    void onOrderIdAssigned(Long orderId, Long parentId, boolean flag);

    void onOrderChanged(Long orderId, Long parentId);

    void clearFailedOrderState();

    void resetPreview();

    void release();

    BaseSubscriptionHelper<?, ?, ?> getSubscription();

    BaseSubscriptionHelper<?, ?, ?> createSubscription();

    @Override
    default Object getContent() {
        BaseSubscriptionHelper<?, ?, ?> content = getSubscription();
        return content != null ? content : createSubscription();
    }
}
