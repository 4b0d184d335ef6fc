package atws.activity.orders;

import android.app.Activity;
import android.os.Bundle;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseSingleFragmentActivity;
import atws.activity.base.Refreshable;
import atws.app.R;
import atws.shared.activity.orders.OrderPanel;
import resources.StringResources;

/**
 * The exit strategy: a profit taker and a stop loss for the order of "atws.activity.orders.orderId",
 * or with order id 0 for the position of the "atws.activity.conidExchange" contract on the side of
 * "atws.act.contractdetails.orderSide" held in the account of "atws.activity.exit.strategy.key".
 * After a submit it finishes with the result intent of both prices.
 */
public class LorreVikActivity extends BaseSingleFragmentActivity<LorreVikFragment> implements OrderPanel, Refreshable {
    public static final String EXTRA_PORTFOLIO_KEY = "atws.activity.exit.strategy.key";

    /**
     * The key of the subscription of the exit strategy of the order (or, with 0, the position of
     * the key).
     */
    public static String subscriptionKey(long orderId, String portfolioKey) {
        return LorreVikActivity.class.getName() + "/" + orderId + "/" + portfolioKey;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setRootContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
        if (getTwsToolbar() != null) {
            getTwsToolbar().setTitleText(StringResources.getString(R.string.EXIT_STRATEGY));
        }
    }

    @Override
    public LorreVikFragment createFragment() {
        LorreVikFragment fragment = new LorreVikFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    public void onPriceProbabilityLoaded() {
        refresh();
    }

    public void onParentOrderLoaded() {
        refresh();
    }

    public void onParentOrderUpdated() {
        refresh();
    }

    public void updateSnapshotButton() {
        refresh();
    }

    /**
     * The exit orders are placed: the screen closes with both prices.
     */
    public void onOrderSubmitted() {
        runOnUiThread(() -> {
            LorreVikFragment fragment = fragment();
            if (fragment != null && fragment.getSubscription() != null) {
                setResult(Activity.RESULT_OK, fragment.getSubscription().buildResultIntent());
            }
            finish();
        });
    }

    @Override
    public void refresh() {
        runOnUiThread(() -> {
            LorreVikFragment fragment = fragment();
            if (fragment != null) {
                fragment.refresh();
            }
        });
    }

    @Override
    public void setButtonsEnabled(boolean enabled) {
        findViewById(R.id.exit_strategy_submit).setEnabled(enabled);
        findViewById(R.id.exit_strategy_cancel).setEnabled(enabled);
    }
}
