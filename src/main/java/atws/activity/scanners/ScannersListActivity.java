/*
 * Hosts the list of scanners under the advanced-scanner title, with a coordinator root set before
 * the base creation. On a destroy while finishing it tells the fragment's subscription, where
 * there is one, that the activity is gone; a destroy while not finishing leaves the subscription
 * alone.
 */
package atws.activity.scanners;

import android.os.Bundle;

import atws.activity.base.BaseSingleFragmentActivity;
import atws.app.R;
import resources.StringResources;

/**
 * The scanners: the server's and the user's cloud scanners; a tap runs one.
 */
public class ScannersListActivity extends BaseSingleFragmentActivity<ScannersListFragment> {
    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setRootContainerType(ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
        getTwsToolbar().setTitleText(StringResources.getString(R.string.ADVANCED_SCANNER));
    }

    @Override
    public ScannersListFragment createFragment() {
        return new ScannersListFragment();
    }

    @Override
    public void onDestroyGuarded() {
        ScannersListFragment fragment = fragment();
        if (isFinishing() && fragment != null && fragment.getSubscription() != null) {
            fragment.getSubscription().onActivityDestroyed(this);
        }
    }
}
