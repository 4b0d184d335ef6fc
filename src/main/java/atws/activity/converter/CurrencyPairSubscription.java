/*
 * Keeps the state of a conversion between the form and the services: the from and to currency
 * lists, the selected pair, its last streamed price and the last impact answer. Subscribing
 * requests the currencies from CurrencyService and restarts the price stream of any selected pair;
 * unsubscribing cancels both. Selecting a pair replaces the price stream, whose answers reach the
 * pair-data listener on the UI thread. requestImpact sends an amount to ImpactService, and the
 * answers reach this object's own Listener methods. Answers to a replaced request or pair are
 * dropped.
 */
package atws.activity.converter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.StatefulSubscription;
import atws.shared.app.BaseTwsPlatform;
import contract.Contract;
import control.AppContext;
import currency.CurrencyInfo;
import currency.CurrencyPair;
import currency.CurrencyService;
import impact.ImpactService;

/**
 * The currencies of a conversion: those the account holds to convert from and those to convert
 * to, the selected pair with its streaming price, and the impact of converting an amount of it.
 */
public abstract class CurrencyPairSubscription<T extends Activity> extends StatefulSubscription<T> implements ImpactService.Listener {
    /**
     * Holds only currencies with a nonzero balance, and each currency answer replaces the whole
     * list.
     */
    public List<CurrencyInfo> fromPairs = new ArrayList<>();
    /**
     * Holds every currency returned, held or not.
     */
    public List<CurrencyInfo> toPairs = new ArrayList<>();
    public CurrencyPair selectedPair;
    public ImpactService.ImpactData impactData;
    public CurrencyPairListener fromPairListener;
    public CurrencyPairListener toPairListener;
    public PairDataListener pairDataListener;
    /**
     * The id of the running price request, or null when none runs; only a response to this id is
     * taken.
     */
    private String m_pairRequestId;
    /**
     * The last price of the selected pair. It is cleared whenever the stream stops, so refresh
     * stays silent until a new price comes.
     */
    private String m_pairPrice;
    private double m_primaryFrequency = 1.0D;
    private double m_secondaryFrequency = 1.0D;

    public CurrencyPairSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    public abstract void resetSlider();

    public abstract void resetFrequency(boolean val);

    public void setPrimaryFrequency(double frequency) {
        m_primaryFrequency = frequency;
    }

    public void setSecondaryFrequency(double frequency) {
        m_secondaryFrequency = frequency;
    }

    /**
     * The currencies come again for the current account.
     */
    @Override
    protected void onSubscribe() {
        super.onSubscribe();
        requestCurrencies();
        // onUnsubscribe stops the price stream, so a pair kept through an unsubscribe gets its
        // stream back here.
        if (selectedPair != null) {
            subscribeToContract(selectedPair.contract());
        }
    }

    private void requestCurrencies() {
        CurrencyService.INSTANCE.requestCurrencies(new CurrencyService.Listener() {
            @Override
            public void onCurrencies(Map<String, CurrencyInfo> allCurrencies) {
                List<CurrencyInfo> held = new ArrayList<>();
                for (CurrencyInfo currency : allCurrencies.values()) {
                    // Negative balances are kept as well; only an exact zero leaves a currency out
                    // of the from list.
                    if (currency.balance() != 0) {
                        held.add(currency);
                    }
                }
                fromPairs = held;
                toPairs = new ArrayList<>(allCurrencies.values());
                // Both lists are set before either listener runs, so a listener can read the other
                // side; the from side is told first.
                if (fromPairListener != null) {
                    fromPairListener.onDataReady();
                }
                if (toPairListener != null) {
                    toPairListener.onDataReady();
                }
            }

            @Override
            public void onError(String errorMessage) {
                // A failure is only logged, and the lists keep their last values.
                utils.AppLogger.warn("currency data failed to retrieve: " + errorMessage);
            }
        });
    }

    @Override
    protected void onUnsubscribe() {
        // Stops both the pending currency request and the price stream before the superclass
        // unsubscribe.
        CurrencyService.INSTANCE.cancelRequest();
        unsubscribeFromContract();
        super.onUnsubscribe();
    }

    /**
     * The pair and its impact are dropped, and the currencies come again: the account changed.
     */
    public void reset() {
        selectedPair = null;
        unsubscribeFromContract();
        clearImpactData();
        // When not subscribed, no request is made here, because the next onSubscribe asks for the
        // currencies anyway.
        if (isSubscribed()) {
            requestCurrencies();
        }
    }

    /**
     * The delegate hears the pair's last price again.
     */
    public void refresh() {
        // Stays silent unless a listener, a pair and a price are all present.
        if (pairDataListener != null && selectedPair != null && m_pairPrice != null) {
            pairDataListener.onPairData(selectedPair, m_pairPrice);
        }
    }

    /**
     * Selects the pair: its impact goes, and its price streams.
     */
    public void selectPair(CurrencyPair pair) {
        selectedPair = pair;
        clearImpactData();
        subscribeToContract(pair.contract());
    }

    /**
     * The contract's price streams to the pair-data listener, in place of the one before.
     */
    public void subscribeToContract(Contract contract) {
        // Keeps at most one stream running: the previous one is cancelled and its price dropped
        // first.
        unsubscribeFromContract();
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "fxPair");
        request.put("symbol", contract.symbol());
        // A one-slot array lets the callback read the id, which is assigned only after sendRequest
        // returns.
        String[] id = new String[1];
        id[0] = AppContext.instance().sendRequest(request, response -> {
            String price = response.data().get("LAST_PRICE");
            BaseTwsPlatform.runOnUiThread(() -> {
                // Takes the price only when the response belongs to the current request. A
                // response to a cancelled or replaced request, or one without LAST_PRICE, is
                // ignored.
                if (price != null && id[0] != null && id[0].equals(m_pairRequestId)) {
                    m_pairPrice = price;
                    refresh();
                }
            });
        });
        m_pairRequestId = id[0];
    }

    private void unsubscribeFromContract() {
        if (m_pairRequestId != null) {
            AppContext.instance().cancelRequest(m_pairRequestId);
            m_pairRequestId = null;
        }
        m_pairPrice = null;
    }

    /**
     * Asks what converting the amount of the selected pair does; the answer goes to onImpactData.
     */
    public void requestImpact(double amount) {
        // With no pair selected, nothing is asked and no answer comes.
        if (selectedPair != null) {
            // Remembered so that an answer arriving after the pair was changed or cleared is
            // dropped. The comparison is by reference, so selecting an equal but new pair object
            // also drops it.
            final CurrencyPair requestedPair = selectedPair;
            ImpactService.requestConversionImpact(selectedPair, amount, new ImpactService.Listener() {
                @Override
                public void onImpactData(ImpactService.ImpactData data) {
                    if (requestedPair != selectedPair) {
                        return;
                    }
                    // The answer is stored before the subclass hears it.
                    impactData = data;
                    CurrencyPairSubscription.this.onImpactData(data);
                }

                @Override
                public void onImpactError(String msg) {
                    if (requestedPair != selectedPair) {
                        return;
                    }
                    CurrencyPairSubscription.this.onImpactError(msg);
                }
            });
        }
    }

    public void clearImpactData() {
        impactData = null;
    }

    /**
     * Told when the currencies of a side are loaded.
     */
    public interface CurrencyPairListener {
        void onDataReady();
    }

    /**
     * Told the selected pair's price.
     */
    public interface PairDataListener {
        void onPairData(CurrencyPair pair, String price);
    }
}
