/*
 * Inflates a layout that holds the page tabs, a summary line and a table whose adapter takes its
 * columns from the subscription. onPageChanged runs on every resume. It rebuilds the tabs from the
 * subscription's page tracker, shows the current page in bold, and then hands that page's quotes
 * to the adapter. A quote update either redraws its own row or, for the summary, shows the quote's
 * symbol. The scanner errors dialog is created with an empty message and filled from the dialog
 * arguments each time it is prepared.
 */
package atws.activity.quotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.shared.persistent.SharedPersistentStorage;
import marketdata.ContractDescription;
import quotedata.Quote;
import quotedata.QuotePage;
import quotes.QuotesPageSubscription;

/**
 * A screen part that shows a quote page: the tabs of the pages, the table of the page's quotes
 * and the summary that names the contract updated last.
 */
public abstract class BaseQuotesFragment<T extends QuotesPageSubscription> extends BaseFragment<T> {
    /**
     * The dialog of the errors of a scanner page's run.
     */
    public static final int SCANNER_ERRORS_DIALOG = 182;

    /**
     * These views are null before onCreateViewGuarded, so the methods below return early or skip
     * their work while they are unset.
     */
    private QuotesAdapter m_adapter;
    private LinearLayout m_pages;
    private TextView m_summary;

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quotes_fragment, container, false);
        m_pages = view.findViewById(R.id.quotes_pages);
        m_summary = view.findViewById(R.id.quotes_summary);
        // getOrCreateSubscription is used so that the columns exist when the view is built, even
        // if no subscription was made yet.
        m_adapter = new QuotesAdapter(getOrCreateSubscription().columns());
        m_adapter.bindHeader(view.findViewById(R.id.quotes_header));
        RecyclerView list = view.findViewById(R.id.quotes_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(m_adapter);
        return view;
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        // Runs on every resume, so the tabs and rows match the tracker each time the screen comes
        // back.
        onPageChanged();
    }

    public QuotesAdapter getIQuotesAdapter() {
        return m_adapter;
    }

    /**
     * The tabs show the pages, the table the rows of the page that shows.
     */
    public void onPageChanged() {
        T subscription = getSubscription();
        if (m_pages == null || subscription == null) {
            return;
        }
        // The tabs are rebuilt from scratch, and the old tab views and their click listeners are
        // dropped.
        m_pages.removeAllViews();
        QuotePage current = subscription.pageTracker().currentPage();
        for (QuotePage page : subscription.pageTracker().pages()) {
            TextView tab = new TextView(m_pages.getContext());
            tab.setText(page.name());
            tab.setPadding(16, 8, 16, 8);
            // Only the tab equal to the tracker's current page is bold; the others are normal.
            tab.setTypeface(null, page.equals(current) ? Typeface.BOLD : Typeface.NORMAL);
            // A tap hands the page to the tracker; this listener itself does not redraw the tabs.
            tab.setOnClickListener(v -> subscription.pageTracker().selectPage(page));
            m_pages.addView(tab);
        }
        // The rows follow the tabs, so the table shows the quotes of the page now current.
        onQuotesAdapterChanged();
    }

    public void onQuotesAdapterChanged() {
        T subscription = getSubscription();
        if (m_adapter != null && subscription != null) {
            m_adapter.setRows(subscription.quotes());
        }
    }

    /**
     * A row's update draws its row; the summary's shows its symbol.
     */
    public void onQuoteUpdated(Quote quote, boolean summary) {
        if (summary) {
            if (m_summary != null) {
                m_summary.setText(getString(R.string.QUOTES_LAST_UPDATE, quote.symbol()));
            }
        } else if (m_adapter != null) {
            // indexOf matches by Quote's equals; an update for a quote not in the rows gives -1
            // and is ignored.
            int index = m_adapter.rows().indexOf(quote);
            if (index >= 0) {
                m_adapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * The rows take the market data permissions again.
     */
    public void checkDataAvailability() {
        if (m_adapter != null) {
            for (Quote quote : m_adapter.rows()) {
                // Each quote checks its delayed state again, which can change the dimming of any
                // row.
                quote.checkDelayed();
            }
            // The whole table is redrawn, since any row may have changed.
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Tells once of each contract that its market data needs a permission the user lacks.
     */
    public void showDataAvailabilityDialog(String name, ContractDescription description) {
        SharedPersistentStorage storage = SharedPersistentStorage.getInstance();
        // The contract is stored as lacking data and saved before the dialog shows. It is stored
        // even when the activity is gone and no dialog appears.
        storage.setDataAvailability(description.conid(), description.description(), false);
        storage.saveDataAvailability();
        Activity activity = getActivity();
        // No dialog is shown without an activity or while it is finishing.
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity).setMessage(getString(R.string.MARKET_DATA_PERMISSION_MISSING, name, description.description()))
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args, Activity activity) {
        if (id == SCANNER_ERRORS_DIALOG) {
            // The empty message is only a start value; onPrepareDialog sets the real errors before
            // each showing.
            return new AlertDialog.Builder(activity).setTitle(R.string.SCANNER_ERRORS).setMessage("")
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        return super.onCreateDialog(id, args, activity);
    }

    /**
     * The scanner's dialog shows the errors of its latest run.
     */
    @Override
    public boolean onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // Without arguments the call falls through to the base class and the message stays as it
        // was.
        if (id == SCANNER_ERRORS_DIALOG && args != null) {
            ((AlertDialog) dialog).setMessage(args.getString("atws.activity.scanner.rt_errors"));
            return true;
        }
        return super.onPrepareDialog(id, dialog, args);
    }
}
