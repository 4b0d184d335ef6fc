package atws.activity.quotes;

import android.app.Activity;
import android.content.Intent;

import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.component.Toasts;
import atws.shared.util.IntentUtils;
import quotes.QuotesPageSubscription;
import quotesdata.QuotesActivityHost;

/**
 * The user's quote pages: those kept in the user's storage, opened on the page the arguments name
 * ("atws.form.quotes.id_or_name"), else on the page shown last.
 */
public abstract class BaseRegularQuotesFragment extends BaseQuotesFragment<QuotesPageSubscription> implements QuotesActivityHost {

    @Override
    public QuotesPageSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        Object page = getArguments() == null ? null : getArguments().get("atws.form.quotes.id_or_name");
        return new QuotesPageSubscription(key, columnsKey(), page == null ? null : page.toString());
    }

    /**
     * The key of the columns the tables show.
     */
    public String columnsKey() {
        return "quotes";
    }

    @Override
    public quotedata.PageTracker pageTracker() {
        return getOrCreateSubscription().pageTracker();
    }

    @Override
    public quotes.QuotesSubscription quotesSubscription() {
        return getOrCreateSubscription().quotesSubscription();
    }

    /**
     * The watchlist starts no screen for a result.
     */
    public void setActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Opens the contract search, or says it is not available.
     */
    public boolean startSearch(Activity activity) {
        Intent search = IntentUtils.createContractSearchIntent(activity);
        if (search == null) {
            Toasts.showNotAvailable(activity, R.string.SEARCH_SYMBOLS);
        } else {
            activity.startActivity(search);
        }
        return true;
    }

    /**
     * There are no watchlists to import.
     */
    public boolean displayImportDialogIfNeeded() {
        return false;
    }

    public abstract String getTitle();
}
