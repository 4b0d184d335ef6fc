/*
 * Holds the currency list for a close-currencies screen and passes load and account events to the
 * bound fragment's DataCallback. onSubscribe registers an account listener and, only when the
 * current account is valid, requests currencies from CurrencyService. A successful load replaces
 * the full list. The filtered list is dropped whenever the account changes or the fragment is
 * destroyed, so the view must rebuild it. Events that arrive while no callback is bound are not
 * delivered, but loaded data stays stored and bindFragment replays onDataLoaded when already
 * subscribed. onUnsubscribe removes the listener and cancels any pending request.
 */
package atws.activity.converter;

import account.Account;
import account.AccountListener;

import androidx.fragment.app.Fragment;

import atws.activity.base.ActivityDelegate;
import atws.shared.activity.base.BaseSubscription;

import control.AppContext;

import currency.CurrencyInfo;
import currency.CurrencyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.AppLogger;

public class CloseCurrenciesSubscription extends BaseSubscription<BaseCloseCurrenciesActivity> {

    /**
     * Starts as an empty list from the constructor and is replaced by a new list on each
     * successful currency load; an error leaves it unchanged.
     */
    public List<CurrencyInfo> allCurrencies;

    /**
     * Null until a view stores one through setFilteredCurrencies, and set back to null on account
     * change and fragment destruction.
     */
    public List<CurrencyInfo> filteredCurrencies;

    /**
     * Set in bindFragment and cleared in unbindFragment; every use in this class checks it for
     * null first.
     */
    public DataCallback dataListener;

    public final AccountListener accountListener = new AccountListener() {
        @Override
        public void accountSelected(Account a) {
            // The filter was built for the previous account, so it is discarded before the view is
            // told of the change.
            filteredCurrencies = null;
            if (dataListener != null) {
                dataListener.onAccountChanged(a);
            }
            notifyAccountChanged();
        }
    };

    public CloseCurrenciesSubscription(BaseSubscription.SubscriptionContext ctx) {
        super(ctx, true);
        allCurrencies = new ArrayList<>();
    }

    @Override
    public void bindFragment(ActivityDelegate fragment) {
        // The cast throws ClassCastException if the delegate holds any other fragment type.
        BaseCloseCurrenciesFragment frag = (BaseCloseCurrenciesFragment) fragment.getFragment();
        dataListener = frag.dataCallback();

        // A fragment that binds after subscribing gets an immediate load notification, which may
        // refer to the still-empty initial list if the request has not returned.
        if (isSubscribed()) {
            dataListener.onDataLoaded();
        }
    }

    @Override
    public void onFragmentDestroyed(ActivityDelegate fragment) {
        filteredCurrencies = null;
        super.onFragmentDestroyed(fragment);
    }

    @Override
    public void onBind(BaseCloseCurrenciesActivity activity) {
    }

    @Override
    public void onUnbind(BaseCloseCurrenciesActivity activity) {
    }

    @Override
    public void unbindFragment(ActivityDelegate fragment) {
        dataListener = null;
    }

    @Override
    public void onSubscribe() {
        AppContext.instance().addAccountListener(accountListener);
        Account a = AppContext.instance().currentAccount();
        ActivityDelegate fragment = activityDelegate();
        if (fragment != null) {
            Fragment f = fragment.getFragment();
            // Unlike bindFragment, this checks the type before casting, so other fragments are
            // skipped.
            if (f instanceof BaseCloseCurrenciesFragment) {
                ((BaseCloseCurrenciesFragment) f).refreshViewsVisibility();
            }
        }
        // With no account or an invalid one, nothing is requested and the stored list is left as
        // it is.
        if (a != null && a.isValid()) {
            applyAccount(a);
            if (dataListener != null) {
                dataListener.setLoading(true);
            }
            CurrencyService.INSTANCE.requestCurrencies(new CurrencyService.Listener() {
                @Override
                public void onCurrencies(Map<String, CurrencyInfo> allCurrencies) {
                    // The map's values are copied into a new list, so the order follows the map's
                    // iteration order.
                    CloseCurrenciesSubscription.this.allCurrencies = new ArrayList<>(allCurrencies.values());
                    if (dataListener != null) {
                        dataListener.onDataLoaded();
                        dataListener.setLoading(false);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    // The server's error message is not logged, and the previous list is kept.
                    AppLogger.warn("currency data failed to retrieve");
                    if (dataListener != null) {
                        dataListener.setLoading(false);
                    }
                }
            });
        }
    }

    @Override
    public void onUnsubscribe() {
        AppContext.instance().removeAccountListener(accountListener);
        // Cancels the outstanding request so its callback does not run after unsubscribing.
        CurrencyService.INSTANCE.cancelRequest();
    }

    //
    // Public methods
    //

    public List<CurrencyInfo> getAllCurrencies() {
        return allCurrencies;
    }

    public List<CurrencyInfo> getFilteredCurrencies() {
        return filteredCurrencies;
    }

    public void setFilteredCurrencies(List<CurrencyInfo> filteredCurrencies) {
        this.filteredCurrencies = filteredCurrencies;
    }

    /**
     * Implemented by views that receive currency data and account
     * changes from this subscription.
     */
    public interface DataCallback {
        void onDataLoaded();

        void onAccountChanged(Account a);

        void setLoading(boolean isLoading);
    }
}
