/*
 * Web app subscription built from the "portfolio" app data; it creates its URLs through
 * PortfolioUrlLogic. It also carries a one-shot refresh flag: requestRefresh sets it, and
 * consumeRefreshRequest reads and clears it in one atomic step, so any number of requests before a
 * consume give a single true.
 */
package atws.activity.portfolio;

import atws.activity.webdrv.restapiwebapp.RestWebAppBase;
import atws.activity.webdrv.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppDataHolder;

import java.util.concurrent.atomic.AtomicBoolean;

import portfolioweb.PortfolioUrlLogic;

public class PortfolioWebAppSubscription extends RestWebAppBase {

    public final AtomicBoolean refreshRequested = new AtomicBoolean(false);

    public PortfolioWebAppSubscription(BaseSubscription.SubscriptionKey subscriptionKey, WebAppDataHolder webAppDataHolder) {
        super(subscriptionKey, webAppDataHolder.getAppData("portfolio"));
    }

    @Override
    public void onUnsubscribe() {
        // The simulated SSO base URL is cleared before the superclass unsubscribe runs.
        setSimulateSsoBaseUrl(null);
        super.onUnsubscribe();
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new PortfolioUrlLogic(this, getWebAppData());
    }

    public boolean consumeRefreshRequest() {
        return refreshRequested.getAndSet(false);
    }

    public void requestRefresh() {
        refreshRequested.set(true);
    }
}
