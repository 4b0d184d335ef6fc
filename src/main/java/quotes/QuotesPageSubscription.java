/*
 * Ties the page tracker to the rows shown. showCurrentPage cancels the old rows' data requests and
 * builds a new QuotesSubscription for the current page, streaming it only while this subscription
 * is subscribed. It runs on subscribe and whenever the tracker reports that the pages changed.
 * Scanner pages keep a QuotesScannerModel per page id across page switches, and setScannerQuotes
 * turns the conids found into rows. Columns are built once from the columns key and are read by
 * the rows for the fields they request. On subscribe it also asks the server for the exchanges the
 * user has no permission for.
 */
package quotes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.view.Gravity;

import app.impact.columns.ImpactIvPercentileColumn;
import app.impact.columns.VolumeColumn;
import atws.activity.base.ActivityDelegate;
import atws.activity.base.BaseActivity;
import atws.activity.quotes.BaseQuotesFragment;
import atws.app.R;
import atws.shared.activity.base.BaseActivitySubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.table.TableColumn;
import atws.shared.util.BaseUIUtil;
import app.attrs.SubscriptionRegistrar;
import contract.Conid;
import control.AppContext;
import control.ExchangeUtils;
import control.Record;
import control.RecordRow;
import marketdata.MarketDataFields;
import quotedata.PageTracker;
import quotedata.Quote;
import quotedata.QuotePage;
import resources.StringResources;
import scanner.ScannerManager;
import utils.AppLogger;

/**
 * The subscription of a quote screen: its pages (PageTracker), the rows of the page that shows
 * (QuotesSubscription) with its columns by the columns key, the market data permission check of
 * the rows and, for a scanner's page, the scanner's run.
 */
public class QuotesPageSubscription extends BaseActivitySubscription<BaseActivity> {
    /**
     * The columns of the second app flavour's quote tables.
     */
    public static final String IMPACT_COLUMNS = "impact.quotes";

    private final String m_columnsKey;
    private final PageTracker m_pageTracker;
    /**
     * This one listener is handed to every QuotesSubscription built here; bindFragment and
     * unbindFragment set and clear its fragment.
     */
    private final QuotesAvailabilityListener m_availabilityListener = new QuotesAvailabilityListener(null);
    /**
     * Keyed by page id. onUnsubscribe cancels each model but keeps it, so showing the page again
     * reuses the model.
     */
    private final Map<String, QuotesScannerModel> m_scannerModels = new HashMap<>();
    /**
     * Null until showCurrentPage first runs; every method that uses it checks for null first.
     */
    private QuotesSubscription m_quotes;
    private List<TableColumn> m_columns;

    public QuotesPageSubscription(BaseSubscription.SubscriptionContext ctx, String columnsKey) {
        this(ctx, columnsKey, null);
    }

    /**
     * @param pageId the page to show first; null for the one shown last.
     */
    public QuotesPageSubscription(BaseSubscription.SubscriptionContext ctx, String columnsKey, String pageId) {
        super(ctx);
        m_columnsKey = columnsKey;
        // createPageTracker can be overridden and runs from this constructor, before any
        // subclass's own fields are set.
        m_pageTracker = createPageTracker(pageId);
        // Every page change the tracker reports rebuilds the rows through showCurrentPage.
        m_pageTracker.setOnPagesChanged(this::showCurrentPage);
    }

    public PageTracker createPageTracker(String pageID) {
        return new PageTracker(pageID);
    }

    public PageTracker pageTracker() {
        return m_pageTracker;
    }

    public QuotesSubscription quotesSubscription() {
        return m_quotes;
    }

    public ActivityDelegate fragment() {
        return activityDelegate();
    }

    public List<Quote> quotes() {
        // Gives a new empty list when no rows exist yet, so callers can iterate without a null
        // check.
        return m_quotes == null ? new ArrayList<>() : m_quotes.quoteRows();
    }

    @Override
    public void bindFragment(ActivityDelegate delegate) {
        if (delegate instanceof BaseQuotesFragment) {
            m_availabilityListener.setFragment((BaseQuotesFragment<?>) delegate);
        }
    }

    @Override
    public void unbindFragment(ActivityDelegate delegate) {
        m_availabilityListener.setFragment(null);
    }

    @Override
    protected void onSubscribe() {
        SubscriptionRegistrar.setWatchlistSubscription(this);
        requestPermissions();
        // Otherwise the page is shown at once; with a tracker that subscribes, showCurrentPage is
        // left to the callback set in the constructor.
        if (m_pageTracker.requiresSubscription()) {
            m_pageTracker.subscribe();
        } else {
            showCurrentPage();
        }
    }

    @Override
    protected void onUnsubscribe() {
        // Scanner models are cancelled but stay in the map.
        cancelDataRequests();
        for (QuotesScannerModel model : m_scannerModels.values()) {
            model.cancelScanner();
        }
    }

    /**
     * The page that shows gets its rows; a scanner's page gets them when its scanner ran.
     */
    public void showCurrentPage() {
        // The old rows must be unsubscribed before they are replaced, or their records would keep
        // this page's listeners.
        cancelDataRequests();
        QuotePage page = m_pageTracker.currentPage();
        m_quotes = new QuotesSubscription(fragment(), page, false, m_availabilityListener, this, m_columnsKey);
        // While unsubscribed, the rows are built but not streamed and no scanner runs; onSubscribe
        // shows the page again later.
        if (isSubscribed()) {
            m_quotes.subscribe();
            if (page.isScanner()) {
                // The first show of a scanner page creates its model; later shows reset the
                // existing model with clearLastPageId.
                QuotesScannerModel model = m_scannerModels.get(page.id());
                if (model == null) {
                    m_scannerModels.put(page.id(), new QuotesScannerModel(this));
                } else {
                    model.clearLastPageId();
                }
                // Instruments are requested on every show of a scanner page while subscribed.
                ScannerManager.instance().requestInstruments();
            }
        }
        ActivityDelegate fragment = fragment();
        // The fragment hears of the page change only after the rows have been replaced.
        if (fragment instanceof BaseQuotesFragment) {
            ((BaseQuotesFragment<?>) fragment).onPageChanged();
        }
    }

    public void cancelDataRequests() {
        if (m_quotes != null) {
            m_quotes.unsubscribe();
        }
    }

    public void setActive(boolean active) {
        if (m_quotes != null) {
            m_quotes.setActive(active);
        }
    }

    public void clearQuotes() {
        if (m_quotes != null) {
            // An empty list passes through setConids, which unsubscribes the old rows and tells
            // the listener that the list changed.
            m_quotes.setConids(new ArrayList<>());
        }
    }

    /**
     * The contracts the scanner found become the page's rows.
     */
    public void setScannerQuotes(List<Conid> conids) {
        List<String> conidExs = new ArrayList<>();
        for (Conid conid : conids) {
            // Converted to the conid-with-exchange form, the same form that findQuote compares
            // against a record's conidExch.
            conidExs.add(conid.conidEx());
        }
        if (m_quotes != null) {
            // With no rows object yet, the scanner's results are dropped.
            m_quotes.setConids(conidExs);
        }
    }

    public void onQuoteInvalidated(Quote quoteRow) {
        AppLogger.log("QuotesPageSubscription.onQuoteInvalidated: " + quoteRow.conid());
    }

    /**
     * The server names the exchanges whose market data the user has no permission for.
     */
    private void requestPermissions() {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "marketDataPermissions");
        AppContext.instance().sendRequest(request, response -> {
            String exchanges = response.data().get("unpermitted");
            // A reply without the field leaves the stored exchanges as they were; an empty string
            // clears them, since splitting it would give one empty name.
            if (exchanges != null) {
                ExchangeUtils.setUnpermittedExchanges(exchanges.isEmpty() ? new ArrayList<>() : Arrays.asList(exchanges.split(",")));
            }
        });
    }

    /**
     * The columns of the key: the second flavour's show the volumes and the implied volatility
     * percentile, the others the last price and the change.
     */
    public List<TableColumn> columns() {
        if (m_columns == null) {
            // Built once per instance; the columns key never changes, so the list never needs
            // rebuilding.
            m_columns = IMPACT_COLUMNS.equals(m_columnsKey)
                    ? Arrays.asList(new ContractColumn(), new VolumeColumn("q.vol", 35), new ImpactIvPercentileColumn("q.ivp", 25))
                    : Arrays.asList(new ContractColumn(),
                            new FieldColumn("q.lst", R.string.LAST, MarketDataFields.LAST) {
                                @Override
                                public String getText(RecordRow record) {
                                    // The row data is cast to Record; Quote gives its record() as
                                    // its row data.
                                    return ((Record) record).getLastPrice();
                                }
                            },
                            new FieldColumn("q.chg", R.string.CHANGE, MarketDataFields.CHANGE) {
                                @Override
                                public String getText(RecordRow record) {
                                    return ((Record) record).getChange();
                                }
                            });
        }
        return m_columns;
    }

    /**
     * A column of a market data field.
     */
    private abstract static class FieldColumn extends TableColumn {
        private final int m_field;

        FieldColumn(String id, int header, int field) {
            // The header text is read from the string resource when the column is built; every
            // field column is 30 wide and aligned to the end.
            super(id, 30, Gravity.END, R.id.COLUMN_1, new String[]{StringResources.getString(header)});
            m_field = field;
        }

        @Override
        public Integer[] fieldCodes() {
            // One code each, so the columns listener asks for exactly this column's field.
            return new Integer[]{m_field};
        }
    }
}
