/*
 * Gives each post-trade screen the same creation: a coordinator layout root, the base
 * single-fragment setup, then the order entry title. Subclasses supply the subscription.
 */
package atws.activity.orders;

import android.os.Bundle;

import atws.activity.base.ActivityDelegate;
import atws.activity.base.BaseActivity;
import atws.activity.base.BaseSingleFragmentActivity;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import resources.StringResources;

/**
 * A screen of the status of a submitted order, its fragment made from the screen's extras.
 */
public abstract class BasePostTradeExperienceActivity<F extends ActivityDelegate> extends BaseSingleFragmentActivity<F> {

    public abstract BaseSubscription<?> getSubscription();

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // Chosen before the base creation runs, so that creation sees it.
        setRootContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
        // With no toolbar the title is skipped.
        if (getTwsToolbar() != null) {
            getTwsToolbar().setTitleText(StringResources.getString(R.string.ORDER_ENTRY));
        }
    }
}
