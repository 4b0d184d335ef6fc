/*
 * Hosts the discover web app in a single fragment under a coordinator layout, titled Discover.
 * createFragment copies the launching intent's extras and adds a WebAppDataHolder for the DISCOVER
 * path, with the intent's container id as its query when there is one. DiscoverFragment then
 * builds an AccountInvestWebApp subscription from that data.
 */
package atws.impact.explore;

import android.os.Bundle;

import app.invest.AccountInvestWebApp;
import atws.activity.base.BaseSingleFragmentActivity;
import atws.activity.webdrv.restapiwebapp.RestWebAppFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppDataHolder;
import resources.StringResources;
import webdrv.RestWebAppType;

/**
 * The discover web app's screen, which the fundamentals tool's "discover" path opens on the
 * intent's container: its page's "invest" action picks an account and opens the invest page
 * (AccountInvestWebApp).
 */
public class DiscoverActivity extends BaseSingleFragmentActivity<DiscoverActivity.DiscoverFragment> {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // The root container type is chosen before the base onCreateGuarded runs.
        setRootContainerType(ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
        getTwsToolbar().setTitleText(StringResources.getString(R.string.DISCOVER));
    }

    @Override
    public DiscoverFragment createFragment() {
        String container = getIntent().getStringExtra("atws.activity.container_id");
        // The extras are copied, so the intent's own bundle is left unchanged; when there are no
        // extras the arguments start empty.
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        // Example: container id "c1" gives the query "container_id=c1"; with no container id the
        // query is null.
        args.putParcelable("atws.activity.webapp.url.data", new WebAppDataHolder().setPath(RestWebAppType.DISCOVER.codeName())
                .setQuery(container == null ? null : "container_id=" + container));
        DiscoverFragment fragment = new DiscoverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The discover page.
     */
    public static class DiscoverFragment extends RestWebAppFragment<AccountInvestWebApp> {
        @Override
        public AccountInvestWebApp newSubscriptionInstance(BaseSubscription.SubscriptionContext key, WebAppDataHolder data) {
            return new AccountInvestWebApp(key, data);
        }
    }
}
