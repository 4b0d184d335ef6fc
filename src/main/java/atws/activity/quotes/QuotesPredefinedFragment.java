package atws.activity.quotes;

import android.os.Bundle;

import atws.activity.main.RootContainerActivity;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import quotes.ActivityOpener;
import quotes.QuotesPredefinedSubscription;
import resources.StringResources;

/**
 * A predefined list of contracts, named and listed by the arguments ("atws.quotes.pageName",
 * "atws.quotes.contracts"), shown with live rows as a page of the main screen. Back, or a list
 * whose contracts all stopped trading, opens the user's watchlist.
 */
public class QuotesPredefinedFragment extends BaseQuotesFragment<QuotesPredefinedSubscription> implements RootContainerActivity.RootFragment {

    @Override
    public QuotesPredefinedSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        QuotesPredefinedSubscription subscription = new QuotesPredefinedSubscription(key, "quotes");
        subscription.restoreQuotes(getArguments());
        return subscription;
    }

    @Override
    public String getTitle() {
        String name = getOrCreateSubscription().pageTracker().currentPage().name();
        return name != null ? name : StringResources.getString(R.string.WATCHLIST);
    }

    @Override
    public boolean onBackPressed() {
        openWatchlist();
        return true;
    }

    public void onAllQuotesInvalidated() {
        openWatchlist();
    }

    private void openWatchlist() {
        getOrCreateSubscription().runTask(new ActivityOpener(getOrCreateSubscription(), true));
    }
}
