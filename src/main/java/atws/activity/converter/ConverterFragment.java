/*
 * Builds the conversion form in code and feeds it from the converter subscription. The
 * subscription reports the from and to currency lists through the pair listeners, which fill the
 * spinners and preselect an entry. A spinner change resets the slider and amount, then selects the
 * pair, or clears it when a side is missing or both sides are the same. The slider writes a share
 * of the from balance into the amount field, and the preview button sends that amount for its
 * impact, which returns through showImpactData. Price and chart texts arrive through their own
 * listeners.
 */
package atws.activity.converter;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import account.Account;
import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import control.AppContext;
import currency.CurrencyInfo;
import currency.CurrencyPair;
import impact.ImpactService;

/**
 * The converter's form: the currency to convert from (one the account holds) and to, the pair's
 * price, the amount (the slider takes a share of the balance) and the preview of the conversion's
 * impact.
 */
public class ConverterFragment extends BaseFragment<ConverterSubscription> {
    private TextView m_account;
    private Spinner m_from;
    private Spinner m_to;
    private TextView m_price;
    private TextView m_chart;
    private SeekBar m_slider;
    private EditText m_amount;
    private TextView m_impact;

    @Override
    public ConverterSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new ConverterSubscription(key);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(inflater.getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        // Sets 16 dp of padding on every side, converted to pixels for this screen's density.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        m_account = text(form);
        label(form, R.string.CONVERTER_FROM);
        m_from = new Spinner(inflater.getContext(), Spinner.MODE_DROPDOWN);
        m_from.setId(R.id.converter_from);
        form.addView(m_from);
        label(form, R.string.CONVERTER_TO);
        m_to = new Spinner(inflater.getContext(), Spinner.MODE_DROPDOWN);
        m_to.setId(R.id.converter_to);
        form.addView(m_to);
        m_price = text(form);
        m_price.setId(R.id.converter_price);
        m_chart = text(form);
        label(form, R.string.CONVERTER_AMOUNT);
        m_slider = new SeekBar(inflater.getContext());
        m_slider.setId(R.id.converter_slider);
        // The range 0 to 100 lets the progress read directly as the percent of the from balance.
        m_slider.setMax(100);
        form.addView(m_slider);
        m_amount = new EditText(inflater.getContext());
        m_amount.setId(R.id.converter_amount);
        // Accepts decimal digits only; with no signed flag, the keyboard offers no minus sign.
        m_amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        form.addView(m_amount);
        Button preview = new Button(inflater.getContext());
        preview.setId(R.id.converter_preview);
        preview.setText(R.string.CONVERTER_PREVIEW);
        form.addView(preview);
        m_impact = text(form);
        m_impact.setId(R.id.converter_impact);

        // One listener serves both spinners, because a change on either side changes the pair.
        AdapterView.OnItemSelectedListener pairSelection = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onPairChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // An empty selection, such as an emptied spinner, also goes through onPairChanged,
                // which then clears the pair.
                onPairChanged();
            }
        };
        m_from.setOnItemSelectedListener(pairSelection);
        m_to.setOnItemSelectedListener(pairSelection);
        m_slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                CurrencyInfo from = (CurrencyInfo) m_from.getSelectedItem();
                // Only drags by the user write the amount. The setProgress(0) call in resetSlider
                // comes from code, so it leaves the cleared amount field alone.
                if (fromUser && from != null) {
                    // Takes a share of the absolute balance, so a short balance still converts as
                    // a positive amount: a balance of -2500 at progress 40 gives 2500 × 40 / 100 =
                    // "1000.00".
                    m_amount.setText(String.format(java.util.Locale.US, "%.2f", Math.abs(from.balance()) * progress / 100));
                    // A new amount makes the shown impact stale.
                    clearImpactData();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        preview.setOnClickListener(v -> preview());
        return form;
    }

    /**
     * Appends an empty text view to the form and returns it for the caller to fill.
     */
    private static TextView text(LinearLayout form) {
        TextView text = new TextView(form.getContext());
        form.addView(text);
        return text;
    }

    private static void label(LinearLayout form, int title) {
        text(form).setText(title);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        // Shows the current account when the view is created; a later call to accountChanged
        // replaces it.
        accountChanged(AppContext.instance().currentAccount());
    }

    /**
     * Asks what converting the entered amount does.
     */
    private void preview() {
        double amount;
        // Empty or malformed text, such as "" or ".", counts as 0 and is still sent.
        try {
            amount = Double.parseDouble(m_amount.getText().toString());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        ConverterSubscription subscription = getSubscription();
        // Before the subscription exists, no request is made.
        if (subscription != null) {
            subscription.requestImpact(amount);
        }
    }

    private void onPairChanged() {
        ConverterSubscription subscription = getSubscription();
        CurrencyInfo from = (CurrencyInfo) m_from.getSelectedItem();
        CurrencyInfo to = (CurrencyInfo) m_to.getSelectedItem();
        // Without a subscription the form is left untouched, including the slider and the price.
        if (subscription == null) {
            return;
        }
        // A new pair makes the old amount and price invalid.
        resetSlider();
        m_price.setText(null);
        // A currency converted into itself is no pair: EUR to EUR clears the selection and stops
        // the chart.
        if (from != null && to != null && !from.currency().equals(to.currency())) {
            subscription.selectPair(new CurrencyPair(from, to));
            subscription.subscribeChart(from, to);
        } else {
            subscription.selectedPair = null;
            subscription.unsubscribeChart();
        }
        clearImpactData();
    }

    public void accountChanged(Account account) {
        // A null account blanks the line instead of formatting an id.
        m_account.setText(account == null ? null : getString(R.string.CONVERTER_ACCOUNT, account.getAccountId()));
    }

    /**
     * The form starts again: no currencies until the account's come, no amount and no impact.
     */
    public void reset() {
        // Empty adapters stay until the account's currencies arrive through the pair listeners.
        fill(m_from, null);
        fill(m_to, null);
        m_price.setText(null);
        // Expects the subscription to exist.
        getSubscription().reset();
    }

    public void resetSlider() {
        m_slider.setProgress(0);
        m_amount.setText(null);
    }

    public void clearImpactData() {
        // Clears only the text; the impact data held by the subscription is cleared separately.
        m_impact.setText(null);
    }

    public void showImpactData(ImpactService.ImpactData data) {
        // The arguments fill CONVERTER_IMPACT in this order: from code, from amount, to code, to
        // amount, rate, from balance, to balance.
        m_impact.setText(getString(R.string.CONVERTER_IMPACT, data.pair().from().currency(), data.fromAmount(), data.pair().to().currency(),
                data.toAmount(), data.rate(), data.fromBalance(), data.toBalance()));
    }

    private void fill(Spinner spinner, List<CurrencyInfo> currencies) {
        // A new adapter replaces the spinner's items each time; a null list gives an empty
        // spinner.
        ArrayAdapter<CurrencyInfo> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item);
        if (currencies != null) {
            adapter.addAll(currencies);
        }
        spinner.setAdapter(adapter);
    }

    public ConverterSubscription.ChartListener chartListener() {
        // A null pair blanks the chart line.
        return pair -> m_chart.setText(pair == null ? null : getString(R.string.CONVERTER_CHART, pair.symbol()));
    }

    public CurrencyPairSubscription.CurrencyPairListener currencyPairListenerForFrom() {
        return () -> {
            // Reads the list that the subscription stored just before it called onDataReady.
            List<CurrencyInfo> currencies = getSubscription().fromPairs;
            fill(m_from, currencies);
            // the balance that the user chose to close
            String chosen = requireActivity().getIntent().getStringExtra(ConverterActivity.CURRENCY_EXTRA);
            // Preselects the currency passed in by the close-currencies screen. With no extra or
            // no match, the spinner stays on its first item; with duplicates, the last match wins.
            // The selection fires onPairChanged.
            for (int i = 0; i < currencies.size(); i++) {
                if (currencies.get(i).currency().equals(chosen)) {
                    m_from.setSelection(i);
                }
            }
        };
    }

    public CurrencyPairSubscription.CurrencyPairListener currencyPairListenerForTo() {
        return () -> {
            List<CurrencyInfo> currencies = getSubscription().toPairs;
            fill(m_to, currencies);
            // the base currency is what a balance is usually converted into
            for (int i = 0; i < currencies.size(); i++) {
                // Each base-currency entry is selected in turn, so the last one wins; with none,
                // the first item stays selected.
                if (currencies.get(i).isBaseCurrency()) {
                    m_to.setSelection(i);
                }
            }
        };
    }

    public CurrencyPairSubscription.PairDataListener currencyPairDataListener() {
        // The price string is shown after the symbol exactly as received, without formatting.
        return (pair, price) -> m_price.setText(pair.symbol() + " " + price);
    }
}
