/*
 * Opens the portfolio web app on the balances path by giving its subscription a default web app
 * data holder.
 */
package atws.activity.webdrv.restapiwebapp.balances;

import atws.activity.portfolio.PortfolioWebAppSubscription;
import atws.activity.portfolio.PortfolioWebFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppDataHolder;

/**
 * The balances page: the portfolio web app on its balances path.
 */
public class BalancesWebAppFragment extends PortfolioWebFragment {

    @Override
    public PortfolioWebAppSubscription newSubscriptionInstance(BaseSubscription.SubscriptionContext key, WebAppDataHolder data) {
        // Data from the fragment's arguments wins; only a null gets the holder with path balances.
        return super.newSubscriptionInstance(key, data != null ? data : new WebAppDataHolder().setPath("balances"));
    }
}
