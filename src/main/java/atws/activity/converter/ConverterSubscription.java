/*
 * Connects the converter fragment to the currency pair, chart and impact data provided by
 * CurrencyPairSubscription, and follows account changes. bindFragment takes the chart, from-pair,
 * to-pair and pair-data listeners from the ConverterFragment. It then replays readiness for pair
 * data that is already loaded and finishes with refresh. An account change with no fragment
 * attached sets m_accountChangePending, and the next bind applies it instead of showing stored
 * impact data. Impact data is shown only when the fragment is added and the subscription is
 * active. Impact errors appear as a long toast posted to the UI thread.
 */
package atws.activity.converter;

import android.widget.Toast;

import account.Account;
import account.AccountListener;

import atws.activity.base.ActivityDelegate;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.StatefulSubscription;
import atws.shared.app.BaseTwsPlatform;

import contract.Contract;

import control.AppContext;

import currency.CurrencyInfo;
import currency.CurrencyPair;

import impact.ImpactService;

import text.StringUtils;

import resources.StringResources;

import activity.ActivityTracker;

import utils.AppLogger;

public class ConverterSubscription extends CurrencyPairSubscription<ConverterActivity> {

    public AccountListener accountListener = new AccountListener() {
        @Override
        public void accountSelected(Account a) {
            // getDelegate casts the current delegate, so this is null when no fragment is
            // attached.
            ConverterFragment fragment = getDelegate();
            // if no fragment is attached, the change is applied once one attaches
            if (fragment != null) {
                fragment.accountChanged(a);
                // The fragment is reset after it learns of the new account, so it starts from a
                // clean state.
                fragment.reset();
            } else {
                m_accountChangePending = true;
            }
            notifyAccountChanged();
        }
    };

    /**
     * Set by subscribeContract and returned by getContract; null until a contract is subscribed.
     */
    public Contract m_contract;

    public ConverterSubscription(BaseSubscription.SubscriptionContext ctx) {
        super(ctx);
    }

    @Override
    public void reset() {
        // Superclass state is reset before the fragment's slider.
        super.reset();
        resetSlider();
    }

    @Override
    public void unbindFragment(ActivityDelegate fragment) {
        super.unbindFragment(fragment);
        // Only the from and to pair listeners are cleared here. The next bindFragment assigns
        // them again, along with the chart and pair-data listeners.
        toPairListener = null;
        fromPairListener = null;
    }

    @Override
    public void onSubscribe() {
        AppContext.instance().addAccountListener(accountListener);
        super.onSubscribe();
    }

    @Override
    public void onUnsubscribe() {
        AppContext.instance().removeAccountListener(accountListener);
        super.onUnsubscribe();
    }

    @Override
    public void onStateChanged(StatefulSubscription<ConverterActivity>.State state) {
        // The test uses getState() rather than the passed state, and it runs before the superclass
        // handles the change.
        if (getState() instanceof StatefulSubscription.ActiveState) {
            resetSlider();
        }
        super.onStateChanged(state);
    }

    @Override
    public void bindFragment(ActivityDelegate fragment) {
        super.bindFragment(fragment);
        ConverterFragment cf = getDelegate();
        if (cf != null) {
            m_chartListener = cf.chartListener();
            toPairListener = cf.currencyPairListenerForTo();
            fromPairListener = cf.currencyPairListenerForFrom();
            pairDataListener = cf.currencyPairDataListener();
            // notify listeners of data received before the fragment attached
            if (!fromPairs.isEmpty()) {
                fromPairListener.onDataReady();
            }
            if (!toPairs.isEmpty()) {
                toPairListener.onDataReady();
            }
            // delayed impact data
            ImpactService.ImpactData ic = impactData;
            // A pending account change takes priority: the fragment is updated to the current
            // account and reset, and the stored impact data is not shown.
            if (m_accountChangePending) {
                m_accountChangePending = false;
                cf.accountChanged(AppContext.instance().currentAccount());
                cf.reset();
            } else if (ic != null && (fragment instanceof ConverterFragment)) {
                cf.showImpactData(ic);
            }
            // Runs only after every listener is assigned.
            refresh();
        }
    }

    public ConverterFragment getDelegate() {
        // A null delegate passes the cast as null; a delegate of another type throws
        // ClassCastException.
        return (ConverterFragment) activityDelegate();
    }

    /**
     * Subscribe to contract
     */
    public void subscribeContract(Contract contract) {
        m_contract = contract;
        // The contract is stored before subscribing, so getContract already returns it while the
        // subscription proceeds.
        subscribeToContract(contract);
    }

    @Override
    public void resetSlider() {
        ConverterFragment cf = getDelegate();
        if (cf != null) {
            cf.resetSlider();
        }
    }

    @Override
    public void onImpactData(ImpactService.ImpactData impactData) {
        ConverterFragment cf = getDelegate();
        // isAdded requires the fragment to be attached to an activity, and isActive requires an
        // active subscription; otherwise the data is not shown here.
        if (cf != null && cf.isAdded() && isActive()) {
            cf.showImpactData(impactData);
        }
    }

    @Override
    public void onImpactError(final String msg) {
        // The toast is created and shown from the UI thread.
        BaseTwsPlatform.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int resid = atws.app.R.string.FAILED_TO_GET_IMPACT;
                // A non-empty server message is shown as is; for null or empty text the
                // FAILED_TO_GET_IMPACT resource string is used.
                Toast.makeText(
                        ActivityTracker.instance().getContext(),
                        StringUtils.isNotEmpty(msg)
                                ? msg
                                : StringResources.getString(resid),
                        Toast.LENGTH_LONG).show();

            }
        });
    }

    public Contract getContract() {
        return m_contract;
    }

    /**
     * Subscribe to charts
     */
    public void subscribeChart(CurrencyInfo currencyFrom, CurrencyInfo currencyTo) {
        // currencyFrom and currencyTo are only logged; the chart listener receives the
        // superclass's selectedPair.
        AppLogger.debug("ConverterSubscription.subscribeChart: from=" + currencyFrom + "; to=" + currencyTo + " selected=" + selectedPair);
        if (m_chartListener != null) {
            m_chartListener.onChartPairChanged(selectedPair);
        }
    }

    /**
     * Unsubscribe from chart
     */
    public void unsubscribeChart() {
        AppLogger.debug("ConverterSubscription.unsubscribeChart() selectedCurrencyPair=" + selectedPair);
        if (m_chartListener != null) {
            // A null pair tells the chart listener that no pair is selected.
            m_chartListener.onChartPairChanged(null);
        }
    }

    @Override
    public void resetFrequency(boolean val) {
        // sets the frequency back to 1
        if (val) {
            // true resets the primary frequency and false the secondary, each to 1.0.
            setPrimaryFrequency(1.0D);
        } else {
            setSecondaryFrequency(1.0D);
        }
    }

    @Override
    public void clearImpactData() {
        // After the superclass handling, the attached fragment, if any, clears its shown impact
        // data.
        super.clearImpactData();
        ConverterFragment cf = getDelegate();
        if (cf != null) {
            cf.clearImpactData();
        }
    }

    /**
     * listener for chart (key pair changes)
     */
    public ChartListener m_chartListener;

    /**
     * Set when the account changes with no fragment attached. Consumed and cleared in
     * bindFragment.
     */
    public boolean m_accountChangePending;


    public interface ChartListener {

        /**
         * pair is null when the chart is unsubscribed.
         */
        void onChartPairChanged(CurrencyPair pair);
    }
}
