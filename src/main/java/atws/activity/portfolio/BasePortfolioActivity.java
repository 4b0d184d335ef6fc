/*
 * Keeps a list of market-data records built from cached positions. It subscribes one shared
 * listener to each record and requests data for records whose subscribe or unsubscribe call
 * reports a change. It also relays portfolio counter selection and recurring-investment changes to
 * the attached delegate. onResume posts a reload and registers the portfolio and
 * recurring-investment listeners; onPause posts an unsubscribe-and-request pass, unregisters both
 * listeners and clears the selection. Record updates and reloads run through BaseTwsPlatform.post,
 * while counter and recurring-investment events run through runOnUiThread.
 */
package atws.activity.portfolio;

import atws.activity.base.ActivityDelegate;
import atws.app.TwsApp;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.BaseSubscriptionLogic;
import atws.shared.app.BaseTwsPlatform;
import account.RecurringInvestmentListener;
import atws.shared.recurringinvestment.RecurringInvestmentManager;

import text.StringUtils;

import cachedpositions.CachedPosition;

import control.AppContext;
import control.Record;
import control.RecordListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import mb.MarketDataFieldList;
import marketdata.MarketDataFields;

import portfolio.PortfolioAccount.AccountSummary;
import portfolio.PortfolioAccountListener;
import portfolio.PortfolioManager;

import positioncache.PositionCache;

public abstract class BasePortfolioActivity extends BaseSubscriptionLogic {
    /**
     * Set in onAttachCounterCallback from the delegate and cleared in onDetachCounterCallback;
     * notifyCounterCallback does nothing while it is null.
     */
    public CounterCallback counterCallback;

    /**
     * The live list of shown records: reloadRecords replaces its contents and recordListener
     * removes closed records from it. getRecords and getRecordList both return this same list
     * object.
     */
    public final List<Record> records = new ArrayList<>();
    /**
     * Last AccountSummary received from the counters. notifyCurrentSelection replays it to a newly
     * attached callback, and onPause resets it to null.
     */
    public AccountSummary selectedPosition;
    public final PositionCache positionCache;

    public BasePortfolioActivity(BaseSubscription.SubscriptionContext subscriptionContext) {
        super(subscriptionContext);
        // The cache is built once per instance; loadRecordsFromCache reads it and closes it on
        // every reload.
        positionCache = new PositionCache(TwsApp.instance().getApplicationContext());
    }

    /**
     * Manager events are moved onto the UI thread before the delegate is asked to refresh its
     * recurring-investment data.
     */
    public final RecurringInvestmentListener recurringInvestmentListener = () -> onRecurringInvestmentChanged();

    private void onRecurringInvestmentChanged() {
        BaseTwsPlatform.runOnUiThread(() -> {
            updateRecurringInvestment();
        });
    }

    /**
     * This one listener instance is passed to every subscribe and unsubscribe call in the class,
     * so the add and remove results that decide what gets requested all refer to it.
     */
    public final RecordListener recordListener = new RecordListener() {
        /**
         * Updates UI to reflect new record data. A closed record stops
         * being listened to and is removed from the list.
         */
        private void updateRecord(Record record) {
            // For a closed record, the request is sent only when unsubscribe reports the listener
            // was removed. The record is dropped from the list either way, and the delegate is
            // still handed the record afterwards.
            if (record.isClosed()) {
                boolean removed = record.unsubscribe(recordListener, true);
                if (removed) {
                    sendRecords(Collections.singletonList(record));
                }
                records.remove(record);
                onRecordsChanged();
            }
            // The update reaches the delegate only when it implements PortfolioActivityCallbacks;
            // otherwise it is dropped.
            ActivityDelegate context = activityDelegate();

            if (context instanceof PortfolioActivityCallbacks) {
                ((PortfolioActivityCallbacks) context).updateFromRecordInUI(record);
            }
        }

        @Override
        public void onRecordChanged(final Record record) {
            RecordListener.super.onRecordChanged(record);
            // updateRecord runs later on the UI thread rather than inside the record callback.
            BaseTwsPlatform.post(() -> updateRecord(record));
        }

        @Override
        public MarketDataFieldList getFieldList() {
            // Every record subscription asks for the fields from createFieldKeys, so a subclass
            // that overrides that method changes what all records request.
            return createFieldKeys();
        }
    };

    public abstract void onRecordsChanged();

    /**
     * Returns the live, mutable records list as a raw List.
     */
    public static List getRecordList(BasePortfolioActivity activity) {
        return activity.records;
    }

    public final PortfolioAccountListener portfolioListener = new PortfolioAccountListener() {
        private void clearSelection() {
            // A failure only tells the callback that nothing is selected; selectedPosition keeps
            // its earlier value.
            notifyCounterCallback(null);
        }

        private void assignSelection(AccountSummary position) {
            // The callback is notified before the new position is stored.
            notifyCounterCallback(position);
            BasePortfolioActivity.this.selectedPosition = position;
        }

        @Override
        public void onCountersFailed(String account) {
            BaseTwsPlatform.runOnUiThread(() -> clearSelection());
        }

        @Override
        public void onCountersReceived(final AccountSummary position) {
            BaseTwsPlatform.runOnUiThread(() -> assignSelection(position));
        }
    };

    public static void setSelectedPosition(BasePortfolioActivity _this, AccountSummary positionKey) {
        // Only notifies the callback; unlike assignSelection in the listener, it leaves
        // selectedPosition unchanged.
        _this.notifyCounterCallback(positionKey);
    }

    public static AccountSummary assignSelectedPosition(BasePortfolioActivity activity, AccountSummary position) {
        // Stores the position without notifying the callback and returns it.
        return activity.selectedPosition = position;
    }

    private void reloadRecords() {
        List<Record> updated = loadRecordsFromCache();
        // When the freshly built list differs, the current records are first unsubscribed and
        // requested through sendActiveRecords, then replaced. Example: the cache yields [A, B]
        // while the list holds [A]; A is unsubscribed, the list becomes [A, B], and filterRecords
        // then subscribes both.
        if (!StringUtils.areEqual(records, updated)) {
            sendActiveRecords();

            records.clear();
            records.addAll(updated);
        }
        // Runs whether or not the list changed, so every reload resubscribes and fires
        // onRecordsChanged.
        filterRecords();
        onRecordsChanged();
    }

    /**
     * Subscribes the records and sends the ones that got subscribed.
     */
    public final void filterRecords() {
        if (records.isEmpty()) {
            return;
        }

        List<Record> list = new ArrayList<>();
        // Walks from the end, so the request list comes out reversed: records [A, B, C], all newly
        // added, are sent as [C, B, A].
        for (int i = records.size() - 1; i >= 0; i--) {
            Record rec = records.get(i);
            boolean added = rec.subscribe(recordListener, true);
            if (added) {
                list.add(rec);
            }
        }
        sendRecords(list);
    }

    private void updateRecurringInvestment() {
        // The delegate must be null or a PortfolioActivityCallbacks because of this cast; a null
        // delegate is skipped.
        PortfolioActivityCallbacks callbacks = (PortfolioActivityCallbacks) activityDelegate();
        if (callbacks != null) {
            callbacks.updateRecurringInvestmentData();
        }
    }

    private boolean isActiveRecord(Record record) {
        // Unsubscribes recordListener from the record and returns whether it was removed, so
        // calling it changes the subscription.
        return record.unsubscribe(recordListener, true);
    }

    @Override
    public void onDetachCounterCallback(ActivityDelegate context) {
        super.onDetachCounterCallback(context);
        this.counterCallback = null;
    }

    @Override
    public void onResume() {
        // The reload is posted before the listeners are registered.
        refreshPortfolio();
        PortfolioManager.instance().addListener(portfolioListener);
        RecurringInvestmentManager.instance().addListener(recurringInvestmentListener);
    }

    public final void sendActiveRecords() {
        // Every record is unsubscribed as a side effect of the filter; only the records the
        // listener was actually removed from are passed to sendRecords.
        sendRecords(records.stream().filter(record -> isActiveRecord(record)).collect(Collectors.toList()));
    }

    @Override
    public void onPause() {
        // The unsubscribe pass is posted and runs after onPause returns, while listener removal
        // and clearing the selection happen at once.
        BaseTwsPlatform.post(this::sendActiveRecords);
        PortfolioManager.instance().removeListener(portfolioListener);
        RecurringInvestmentManager.instance().removeListener(recurringInvestmentListener);
        this.selectedPosition = null;
    }

    @Override
    public void onAttachCounterCallback(ActivityDelegate context) {
        super.onAttachCounterCallback(context);
        refreshPortfolio();
        // The delegate must implement PortfolioActivityCallbacks. The callback gets the current
        // selection right away, before the posted reload runs.
        this.counterCallback = ((PortfolioActivityCallbacks) context).getCounterCallback();

        notifyCurrentSelection();
    }

    public final void refreshPortfolio() {
        // The reload runs later via BaseTwsPlatform.post, not within this call.
        BaseTwsPlatform.post(this::reloadRecords);
    }

    public MarketDataFieldList createFieldKeys() {
        // Nine descriptive contract fields, with no price fields.
        return new MarketDataFieldList(
                MarketDataFields.SYMBOL,
                MarketDataFields.SEC_TYPE,
                MarketDataFields.EXCHANGE,
                MarketDataFields.COMPANY_NAME,
                MarketDataFields.CONTRACT_DESCRIPTION,
                MarketDataFields.LISTING_EXCHANGE,
                MarketDataFields.TRADING_CLASS,
                MarketDataFields.CONTRACT_STATE,
                MarketDataFields.UNDERLYING_CONID);
    }

    /**
     * Builds one record per cached position, in cache order. The cache is closed once it has been
     * read.
     */
    public List<Record> loadRecordsFromCache() {
        List<CachedPosition> pos = positionCache.loadPositions();
        List<Record> records = new ArrayList<>();
        for (CachedPosition key : pos) {
            // One record per cache key, taken from AppContext.getRecord.
            records.add(AppContext.instance().getRecord(key.getKey()));
        }
        positionCache.close();

        return records;
    }

    public void notifyCurrentSelection() {
        notifyCounterCallback(selectedPosition);
    }

    public final void notifyCounterCallback(AccountSummary position) {
        if (this.counterCallback != null) {
            // A null position is passed through and means there is no selection.
            this.counterCallback.onSelected(position);
        }
    }

    public List<Record> getRecords() {
        return this.records;
    }

    public void sendRecords(List<Record> list) {
        // An empty list produces no request.
        if (!list.isEmpty()) {
            AppContext.instance().requestRecords(list);
        }
    }

    public interface CounterCallback {
        void onSelected(AccountSummary position);
    }
}
