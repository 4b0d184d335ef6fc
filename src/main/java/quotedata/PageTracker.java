/*
 * Tracks the user's quote pages and the page shown now. Until subscribe runs, the current page is
 * a placeholder built from the requested id. subscribe loads the stored pages; when none are
 * stored, it asks the server for popular instruments, saves them as a single watchlist page, and
 * loads that. Loading picks the page matching the id or name, else the stored index, else the
 * first page. Every selection stores its index and runs the change callback.
 */
package quotedata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import atws.app.R;
import atws.shared.activity.quotes.QuotePageType;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.util.BaseUIUtil;
import control.AppContext;
import d5.PopularInstruments;
import d5.PopularInstrumentsRequest;
import resources.StringResources;
import text.StringUtils;

/**
 * Follows which of the user's quote pages shows. Its subscription takes the pages that the user
 * keeps ("quotes" in UserPersistentStorage); a first start gets a default page of the server's
 * instruments, which is kept.
 */
public class PageTracker implements quotesdata.PageTracker {
    private final String m_pageId;
    private final List<QuotePage> m_pages = new ArrayList<>();
    private QuotePage m_currentPage;
    private Runnable m_onPagesChanged;

    /**
     * @param pageID the page to show; null shows the page shown last.
     */
    public PageTracker(String pageID) {
        m_pageId = pageID;
        // This placeholder stays current until pages load: it has the requested id, no name and no
        // contracts.
        m_currentPage = new QuotePage(pageID, null, QuotePageType.WATCHLIST, true, Collections.emptyList());
    }

    public QuotePage currentPage() {
        return m_currentPage;
    }

    public List<QuotePage> pages() {
        return m_pages;
    }

    public void setOnPagesChanged(Runnable onPagesChanged) {
        m_onPagesChanged = onPagesChanged;
    }

    /**
     * Shows the page; the user's next start shows it again.
     */
    public void selectPage(QuotePage page) {
        m_currentPage = page;
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        // An index is stored only for a page in the list; a page outside it is shown but not
        // remembered.
        if (storage != null && m_pages.contains(page)) {
            storage.setQuotePageIndex(m_pages.indexOf(page));
        }
        // The callback also runs for the selection that loading makes, so listeners hear when
        // pages arrive.
        if (m_onPagesChanged != null) {
            m_onPagesChanged.run();
        }
    }

    public boolean requiresSubscription() {
        return true;
    }

    public void subscribe() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        // Without user storage, nothing loads and the placeholder stays current.
        if (storage == null) {
            return;
        }
        if (storage.getQuotePages().isEmpty()) {
            requestDefaultPage(storage);
        } else {
            showPages(storage);
        }
    }

    private void showPages(UserPersistentStorage storage) {
        // Clearing first means a second load replaces the pages rather than adding them twice.
        m_pages.clear();
        m_pages.addAll(storage.getQuotePages());
        QuotePage page = null;
        // The loop does not stop at the first match, so when several pages match by id or name,
        // the last one wins.
        for (QuotePage each : m_pages) {
            if (StringUtils.areEqual(each.id(), m_pageId) || StringUtils.areEqual(each.name(), m_pageId)) {
                page = each;
            }
        }
        int index = storage.getQuotePageIndex();
        // The stored index is used only when no page matched and the index is in range. With 3
        // pages, index 1 gives the second page, while index 5 or -1 gives the first.
        selectPage(page != null ? page : m_pages.get(index >= 0 && index < m_pages.size() ? index : 0));
    }

    private void requestDefaultPage(UserPersistentStorage storage) {
        PopularInstrumentsRequest request = new PopularInstrumentsRequest(new PopularInstrumentsRequest.Callback() {
            @Override
            public void onInstrumentsReceived(ArrayList<PopularInstruments.Instrument> instruments) {
                // The new page's contracts are the received instruments' conids, in the order
                // received.
                List<String> conids = new ArrayList<>();
                for (PopularInstruments.Instrument instrument : instruments) {
                    conids.add(instrument.conid());
                }
                QuotePage page = new QuotePage("1", StringResources.getString(R.string.WATCHLIST), QuotePageType.WATCHLIST, false, conids);
                // The page is saved first and loaded only in the save's callback, on the UI
                // thread, so showPages reads a list that already holds it.
                storage.saveQuotePages(Collections.singletonList(page), () -> BaseUIUtil.runOnUiThread(() -> showPages(storage)));
            }

            @Override
            public void onInstrumentsFailed(String error) {
            }
        });
        // The request supplies the message to send and also handles the answer through its
        // callback.
        AppContext.instance().sendRequest(request.message(), request);
    }
}
