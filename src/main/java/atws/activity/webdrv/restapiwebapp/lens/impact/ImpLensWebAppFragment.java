/*
 * Opens the impact_lens web app page with a portfolio subscription whose data defaults to the
 * impact_lens path.
 */
package atws.activity.webdrv.restapiwebapp.lens.impact;

import atws.activity.portfolio.PortfolioWebAppSubscription;
import atws.activity.webdrv.restapiwebapp.RestWebAppFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppDataHolder;

/**
 * The impact_lens web app page.
 */
public class ImpLensWebAppFragment<T extends PortfolioWebAppSubscription> extends RestWebAppFragment<PortfolioWebAppSubscription> {

    @Override
    public PortfolioWebAppSubscription newSubscriptionInstance(BaseSubscription.SubscriptionContext key, WebAppDataHolder data) {
        // Data from the arguments is used as is; a null gets a new holder with path impact_lens.
        return new PortfolioWebAppSubscription(key, data != null ? data : new WebAppDataHolder().setPath("impact_lens"));
    }
}
