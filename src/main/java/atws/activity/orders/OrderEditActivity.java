package atws.activity.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import activity.ActivityTracker;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseSingleFragmentActivity;
import atws.app.R;
import orders.OrderData;
import orders.OrdersStatusFilter;
import resources.StringResources;

/**
 * The order entry: a new order of the "atws.contractdetails.data" (or "atws.activity.conidExchange")
 * instrument on the side of "atws.act.contractdetails.orderSide", or the order of
 * "atws.activity.orders.orderId" to modify or cancel.
 */
public class OrderEditActivity extends BaseSingleFragmentActivity<OrderEditFragment> {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setRootContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
        if (getTwsToolbar() != null) {
            getTwsToolbar().setTitleText(StringResources.getString(R.string.ORDER_ENTRY));
        }
    }

    @Override
    public OrderEditFragment createFragment() {
        OrderEditFragment fragment = new OrderEditFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    /**
     * Opens a working order of an orders list in the order entry, where it is modified or
     * cancelled; an order that no longer works opens nothing.
     */
    public static void openOrder(Context context, OrderData order) {
        if (order != null && order.orderId() != null && OrdersStatusFilter.WORKING.contains(order.status())) {
            context.startActivity(new Intent(context, ActivityTracker.activityClasses().orderEntryActivity())
                    .putExtra(OrderEditFragment.EXTRA_CONIDEX, order.conid())
                    .putExtra(OrderEditFragment.EXTRA_ORDER_ID, order.orderId().longValue()));
        }
    }

    /**
     * The subscription lets go of the child orders while the screen is not seen.
     */
    @Override
    protected void onStop() {
        OrderEditFragment fragment = fragment();
        if (fragment != null && fragment.getSubscription() != null) {
            fragment.getSubscription().onActivityStopped(this);
        }
        super.onStop();
    }
}
