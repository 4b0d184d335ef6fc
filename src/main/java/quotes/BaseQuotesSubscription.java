/*
 * Builds one Quote per conid of the page and, while subscribed, puts listeners on each quote's
 * record and asks AppContext for all the records in one call. subscribe and unsubscribe set
 * m_subscribed, and setActive and setConids read it to restore the same state after they rebuild.
 * Row updates go to the quote listener and, when the parent's fragment is a BaseQuotesFragment, to
 * that fragment as well; list changes go to the listener alone. The parent supplies the columns
 * that decide the requested fields, and it hears of each removed row.
 */
package quotes;

import java.util.ArrayList;
import java.util.List;

import atws.activity.base.ActivityDelegate;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.ui.table.TableColumn;
import contract.Conid;
import control.AppContext;
import control.Record;
import control.RecordListener;
import fields.RequestedFields;
import marketdata.MarketDataFields;
import quotedata.Quote;
import quotedata.QuoteListener;
import quotedata.QuotePage;
import text.StringUtils;

/**
 * The rows of one quote page: a quote for each contract of the page, whose records stream while
 * the page shows. The quote listener hears each row's update and each change of the list; the
 * summary row names the contract updated last.
 */
public class BaseQuotesSubscription implements quotesdata.QuotesSubscription {
    private final QuotePage m_page;
    private final QuoteListener m_listener;
    private final QuotesPageSubscription m_parent;
    private final List<Quote> m_rows = new ArrayList<>();
    /**
     * An empty conid gives this quote a new Record of its own and no contract. It is not in
     * m_rows, so subscribe never attaches listeners to it.
     */
    private final Quote m_summary = new Quote("", null);
    /**
     * Used while the page is active; while it is inactive, the listener that getRecordListener
     * returns is attached instead.
     */
    private final QuotesRecordListener m_recordListener = new QuotesRecordListener(this);
    private boolean m_subscribed;
    /**
     * A new subscription starts active.
     */
    private boolean m_active = true;

    /**
     * The fields the page's columns show, and those of the contract that its rows and the market
     * data check read.
     */
    private final RecordListener m_columnsListener = new RecordListener() {
        @Override
        public RequestedFields requestedFields() {
            RequestedFields fields = new RequestedFields(MarketDataFields.EXCHANGE, MarketDataFields.CONTRACT_DESCRIPTION, MarketDataFields.CONTRACT_STATE);
            // The parent's columns are read on each call, so the requested fields follow whatever
            // columns() returns at that time.
            for (TableColumn column : m_parent.columns()) {
                fields.addAll(java.util.Arrays.asList(column.fieldCodes()));
            }
            return fields;
        }
    };

    /**
     * Rows are built from the page's conids with no display name; nothing is subscribed until
     * subscribe is called.
     */
    public BaseQuotesSubscription(ActivityDelegate activity, QuotePage pt, boolean createWatchListPage, QuoteListener alertCreateHelper, QuotesPageSubscription parent, String columnsKey) {
        m_page = pt;
        m_listener = alertCreateHelper;
        m_parent = parent;
        for (String conid : pt.conids()) {
            m_rows.add(new Quote(conid, null));
        }
    }

    public BaseQuotesSubscription(ActivityDelegate activity, QuotePage pt, boolean createWatchListPage, QuoteListener alertCreateHelper, QuotesPageSubscription parent, int defaultTITColumnID, int pageID, int baseType, String columnsKey) {
        this(activity, pt, createWatchListPage, alertCreateHelper, parent, columnsKey);
    }

    public QuotePage page() {
        return m_page;
    }

    public List<Quote> quoteRows() {
        return m_rows;
    }

    public Quote summary() {
        return m_summary;
    }

    public Quote summaryQuote() {
        return m_summary;
    }

    public void post(Runnable task) {
        BaseTwsPlatform.post(task);
    }

    /**
     * The rows' records stream; an inactive page asks for the small set of fields.
     */
    public void subscribe() {
        m_subscribed = true;
        List<Record> records = new ArrayList<>();
        for (Quote quote : m_rows) {
            Record record = quote.record();
            // Each record gets two listeners: the row listener chosen by m_active and the columns
            // listener that names the fields.
            record.subscribe(m_active ? m_recordListener : m_recordListener.getRecordListener(), true);
            record.subscribe(m_columnsListener, true);
            records.add(record);
        }
        // One request covers all rows, and it is sent after every listener is attached.
        AppContext.instance().requestRecords(records);
    }

    public void unsubscribe() {
        m_subscribed = false;
        List<Record> records = new ArrayList<>();
        for (Quote quote : m_rows) {
            // Both row listeners are removed whatever m_active is, so the one attached before a
            // setActive change is always detached.
            unsubscribe(quote.record());
            records.add(quote.record());
        }
        AppContext.instance().requestRecords(records);
    }

    private void unsubscribe(Record record) {
        record.unsubscribe(m_recordListener, true);
        record.unsubscribe(m_recordListener.getRecordListener(), true);
        record.unsubscribe(m_columnsListener, true);
    }

    public void setActive(boolean active) {
        if (m_active != active) {
            // An unsubscribed page only records the new flag; subscribe applies it later. A
            // subscribed page is torn down first so that subscribe attaches the listener for the
            // new state.
            boolean subscribed = m_subscribed;
            if (subscribed) {
                unsubscribe();
            }
            m_active = active;
            if (subscribed) {
                subscribe();
            }
        }
    }

    /**
     * The rows' contract ids.
     */
    public List<Integer> recordIds() {
        List<Integer> ids = new ArrayList<>();
        for (Quote quote : m_rows) {
            ids.add(Conid.getType(quote.conid()));
        }
        return ids;
    }

    public List<Integer> subscribedRecordIds() {
        // Gives an empty list while the rows are not subscribed.
        return m_subscribed ? recordIds() : new ArrayList<>();
    }

    /**
     * The row of the record's contract, or null.
     */
    public Quote findQuote(Record record) {
        for (Quote quote : m_rows) {
            // Rows are compared against the record's conid with exchange; when a conid appears
            // twice, the first row wins.
            if (StringUtils.areEqual(quote.conid(), record.conidExch())) {
                return quote;
            }
        }
        return null;
    }

    public void removeQuote(Quote quote) {
        // Quote does not override equals, so only this exact row object is removed.
        m_rows.remove(quote);
        unsubscribe(quote.record());
        AppContext.instance().requestRecords(java.util.Collections.singletonList(quote.record()));
        m_parent.onQuoteInvalidated(quote);
    }

    /**
     * The rows of another list of contracts replace the page's.
     */
    public void setConids(List<String> conids) {
        // The flag is saved first because unsubscribe clears it.
        boolean subscribed = m_subscribed;
        // The old rows' records lose their listeners before the rows are dropped.
        unsubscribe();
        m_page.setConids(conids);
        m_rows.clear();
        for (String conid : conids) {
            // New Quote objects are made, so the old rows' records, symbols and delayed flags are
            // not carried over.
            m_rows.add(new Quote(conid, null));
        }
        if (subscribed) {
            subscribe();
        }
        // The listener hears of the new list even when the rows are not subscribed.
        notifyQuotesChanged();
    }

    public void updateQuote(Quote quote) {
        if (m_listener != null) {
            m_listener.onQuoteUpdate(quote);
        }
        // The fragment is looked up on each update, since the parent's delegate can change.
        ActivityDelegate fragment = m_parent.fragment();
        // The fragment is told whether the row is the summary, compared by identity with
        // m_summary.
        if (fragment instanceof atws.activity.quotes.BaseQuotesFragment) {
            ((atws.activity.quotes.BaseQuotesFragment<?>) fragment).onQuoteUpdated(quote, quote == m_summary);
        }
    }

    public void notifyQuotesChanged() {
        if (m_listener != null) {
            m_listener.onAdapterChanged();
        }
    }
}
