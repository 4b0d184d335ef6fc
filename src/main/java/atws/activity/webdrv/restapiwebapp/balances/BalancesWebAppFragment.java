package atws.activity.webdrv.restapiwebapp.balances;

import atws.activity.portfolio.PortfolioWebAppSubscription;
import atws.activity.webdrv.restapiwebapp.RestWebAppFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppDataHolder;
import webdrv.WebAppType;

/**
 * The balances web app page.
 */
public class BalancesWebAppFragment extends RestWebAppFragment<PortfolioWebAppSubscription> {

    @Override
    public PortfolioWebAppSubscription newSubscriptionInstance(BaseSubscription.SubscriptionContext key, WebAppDataHolder data) {
        return new PortfolioWebAppSubscription(key, data != null ? data : new WebAppDataHolder().setPath("balances"));
    }

    @Override
    public int getWebDrivenLayout() {
        return R.layout.web_driven_layout_section;
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }
}
