package atws.activity.orders;

import android.os.Bundle;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseSingleFragmentActivity;
import atws.app.R;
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
