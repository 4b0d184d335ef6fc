package atws.shared.activity.orders;

import android.view.View;

import orders.OrderRequest;
import orders.OrderRulesResponse;
import preview.OrderPreview;

/**
 * What an order controller tells the screen that edits the order: the loaded order, the rules,
 * the preview, the outcome of a submit, and the views it looks up.
 */
public interface OrderEditProvider extends ActivityProvider {
    OrderRequest createOrderRequest(boolean ignorePendingOrder);

    /**
     * The order of the controller's data holder was loaded or updated.
     */
    void updateMainOrderFromOrderData();

    void orderRequestFailed(String errorMsg);

    void onOrderSubmitted(Long orderId);

    <T extends View> T findViewById(int id);

    void processOrderRules(OrderRulesResponse resp, char screenType);

    void onOrderPreviewData(OrderPreview.PreviewData data);
}
