/*
 * Builds the close-currencies screen in code: a search field, a loading text and a scrolling list
 * of currency rows. The subscription holds both the full currency list and a filtered one. Each
 * edit of the search rebuilds the filtered list and redraws the rows. The data callback uses the
 * same path when currencies load, clears the search and resubscribes when the account changes, and
 * swaps the loading text for the list. A subclass decides what a tap on a row does.
 */
package atws.activity.converter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import account.Account;
import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import currency.CurrencyInfo;

/**
 * The cash balances of the account that can be closed: the currencies other than the base one
 * that it holds, narrowed by the search text.
 */
public abstract class BaseCloseCurrenciesFragment extends BaseFragment<CloseCurrenciesSubscription> {
    private EditText m_search;
    private TextView m_loading;
    private LinearLayout m_list;
    /**
     * Set by the data callback's setLoading and read by refreshViewsVisibility; false until the
     * first setLoading call.
     */
    private boolean m_isLoading;

    /**
     * A tap on the currency's row.
     */
    public abstract void onCurrencyClicked(CurrencyInfo currency);

    @Override
    public CloseCurrenciesSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new CloseCurrenciesSubscription(key);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout screen = new LinearLayout(inflater.getContext());
        screen.setOrientation(LinearLayout.VERTICAL);
        m_search = new EditText(inflater.getContext());
        m_search.setId(R.id.close_currencies_search);
        m_search.setHint(R.string.CLOSE_CURRENCIES_SEARCH);
        screen.addView(m_search);
        m_loading = new TextView(inflater.getContext());
        m_loading.setText(R.string.CURRENCIES_LOADING);
        screen.addView(m_loading);
        ScrollView scroll = new ScrollView(inflater.getContext());
        m_list = new LinearLayout(inflater.getContext());
        m_list.setId(R.id.close_currencies_list);
        m_list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(m_list);
        screen.addView(scroll);
        m_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refilters and redraws the rows, including an edit made from code.
                filter(s.toString());
            }
        });
        return screen;
    }

    /**
     * The currencies whose code starts with the text; all of them for no text.
     */
    private void filter(String text) {
        CloseCurrenciesSubscription subscription = getSubscription();
        // Before the subscription exists there is nothing to filter, and the rows are left as they
        // are.
        if (subscription == null) {
            return;
        }
        // Matching is by code prefix, with the entry trimmed and upper-cased in US rules: " eu"
        // becomes "EU", which matches "EUR". The stored codes are compared as they are.
        String prefix = text.trim().toUpperCase(Locale.US);
        if (prefix.isEmpty()) {
            // A null filter means no filter, so showCurrencies falls back to the full list.
            subscription.setFilteredCurrencies(null);
        } else {
            List<CurrencyInfo> filtered = new ArrayList<>();
            for (CurrencyInfo currency : subscription.getAllCurrencies()) {
                if (currency.currency().startsWith(prefix)) {
                    filtered.add(currency);
                }
            }
            subscription.setFilteredCurrencies(filtered);
        }
        showCurrencies();
    }

    /**
     * Rebuilds every row from scratch from the filtered list, or from the full list when there is
     * no filter. It is called only from filter, after the subscription was found non-null.
     */
    private void showCurrencies() {
        CloseCurrenciesSubscription subscription = getSubscription();
        List<CurrencyInfo> currencies = subscription.getFilteredCurrencies() != null ? subscription.getFilteredCurrencies() : subscription.getAllCurrencies();
        m_list.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (CurrencyInfo currency : currencies) {
            // The base currency and zero balances get no row even when they match the search, so a
            // search can leave the list empty.
            if (!currency.isBaseCurrency() && currency.balance() != 0) {
                TextView row = new TextView(m_list.getContext());
                // The 16 and 12 are dp, scaled to pixels by the screen density: at density 2.0 a
                // row gets 32 px at the sides and 24 px above and below.
                row.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
                // The balance is shown with two decimals in US format, so EUR with 1234.5 reads
                // "EUR 1234.50".
                row.setText(String.format(Locale.US, "%s %.2f", currency.currency(), currency.balance()));
                row.setOnClickListener(v -> onCurrencyClicked(currency));
                m_list.addView(row);
            }
        }
    }

    /**
     * The loading text shows while the currencies load, the list otherwise.
     */
    public void refreshViewsVisibility() {
        // Needs the views made in onCreateViewGuarded. The loading text and the list are always
        // shown opposite each other.
        m_loading.setVisibility(m_isLoading ? View.VISIBLE : View.GONE);
        m_list.setVisibility(m_isLoading ? View.GONE : View.VISIBLE);
    }

    public CloseCurrenciesSubscription.DataCallback dataCallback() {
        return new CloseCurrenciesSubscription.DataCallback() {
            @Override
            public void onDataLoaded() {
                // Reapplies the current search text, so fresh currencies appear already narrowed.
                filter(m_search.getText().toString());
            }

            @Override
            public void onAccountChanged(Account a) {
                // Clearing the search fires the text watcher, which drops the filter before the
                // resubscribe asks for the new account's currencies.
                m_search.setText(null);
                // the new account's currencies
                getSubscription().resubscribe();
            }

            @Override
            public void setLoading(boolean isLoading) {
                m_isLoading = isLoading;
                refreshViewsVisibility();
            }
        };
    }
}
