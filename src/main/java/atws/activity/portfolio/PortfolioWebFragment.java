/*
 * Shows the portfolio in a REST web app page using SSO, and retains the fragment instance across
 * configuration changes. A portfolio refresh result is sent to the page at once when the fragment
 * is visible and the page has loaded. Otherwise it is stored on the subscription and sent on a
 * later resume.
 */
package atws.activity.portfolio;

import android.content.Intent;
import android.os.Bundle;

import atws.activity.webdrv.restapiwebapp.RestWebAppFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.RequestCodes;
import atws.shared.web.WebAppDataHolder;

import webdrv.WebAppType;

public class PortfolioWebFragment extends RestWebAppFragment<PortfolioWebAppSubscription> {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        // Keeps this fragment and its subscription across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        // When the fragment is visible but the page has not loaded, the refresh is dropped rather
        // than stored.
        if (requestCode == RequestCodes.PORTFOLIO_REFRESH) {
            if (this.isVisible()) {
                if (pageLoaded()) {
                    sendToWebApp("{\"action\":\"refresh\"}");
                }
            } else {
                // When hidden, the request is recorded on the subscription, creating one if
                // needed, for onResumeGuarded to consume.
                PortfolioWebAppSubscription subscription = getOrCreateSubscription();
                subscription.requestRefresh();
            }
        }
    }

    /**
     * Unsubscribes the fragment subscription when the fragment is reset.
     */
    public void onReset() {
        PortfolioWebAppSubscription sub = getSubscription();
        if (sub != null) {
            sub.resetSubscription(false);
        } else {
            logger().err(".onReset can't unsubscribe. Subscription is missed");
        }
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        // Because pageLoaded is checked first, a pending request is not consumed while the page is
        // still loading.
        if (pageLoaded() && getSubscription().consumeRefreshRequest()) {
            sendToWebApp("{\"action\":\"refresh\"}");
        }
    }

    @Override
    public boolean privacyModeSupport() {
        return true;
    }

    @Override
    public PortfolioWebAppSubscription newSubscriptionInstance(BaseSubscription.SubscriptionContext subscriptionContext, WebAppDataHolder webAppDataHolder) {
        // A null data holder is replaced by a new empty one, so the subscription always receives a
        // holder.
        return new PortfolioWebAppSubscription(subscriptionContext, (webAppDataHolder != null ? webAppDataHolder : new WebAppDataHolder()));
    }

    @Override
    public int getWebDrivenLayout() {
        return R.layout.web_driven_layout_section;
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public String loggerName() {
        return "PortfolioWebFragment";
    }
}
