/*
 * Shows the results of one scanner query, built from the code and search text in the fragment's
 * arguments, and lets the user keep that scanner as a watchlist page. createSubscription turns the
 * arguments into a ScannerQuotesSubscription; onViewCreatedGuarded hands that subscription, with
 * the code and title, to the details controller, whose adapter bindTable puts on the list.
 * keepAsQuotePage saves a new quote page built from the current results and, once saved, collapses
 * back to the root screen and opens it there.
 */
package atws.activity.scanners;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import activity.ActivityTracker;
import atws.activity.base.CollapseManager;
import atws.activity.main.RootContainerActivity;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.CollapseCallback;
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.util.BaseUIUtil;
import cells.CellData;
import quotedata.QuotePage;
import scanner.ScannerDetailsController;
import scanner.ScannerQuotesSubscription;
import scannercore.QuoteListFragment;
import scannercore.ScannerInfo;
import scannercore.ScannerResults;
import scanresult.OneQuery;
import scanresult.ScannerRow;

/**
 * The result list of the scanner the arguments name.
 */
public class ScannerFragment extends QuoteListFragment<ScannerQuotesSubscription> {
    private final ScannerDetailsController m_controller = new ScannerDetailsController();

    @Override
    public ScannerQuotesSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        // The query is the scanner code and search text from the arguments; requireArguments
        // throws when the fragment was made without any.
        return new ScannerQuotesSubscription(new ScannerResults(new OneQuery(requireArguments().getString(ScannerActivity.EXTRA_CODE),
                requireArguments().getString(ScannerActivity.EXTRA_SEARCH))), key);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scanner, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        m_controller.init(this, new ScannerInfo(requireArguments().getString(ScannerActivity.EXTRA_CODE),
                requireArguments().getString(ScannerActivity.EXTRA_TITLE)), getOrCreateSubscription());
        view.findViewById(R.id.scanner_keep).setOnClickListener(v -> keepAsQuotePage());
    }

    /**
     * The scanner becomes a page of the user's watchlist, run over the security types of its
     * results, and the main screen's watchlist shows it.
     */
    private void keepAsQuotePage() {
        // A LinkedHashSet keeps each security type once, in the order rows first show it: rows of
        // STK, OPT, STK give "STK,OPT".
        Set<String> types = new LinkedHashSet<>();
        for (CellData row : getSubscription().results().rows()) {
            // Every row is cast to ScannerRow; a row with no security type adds nothing.
            String type = ((ScannerRow) row).record().record().secType();
            if (type != null) {
                types.add(type);
            }
        }
        // The page data is a JSON object of the scan code and the comma-joined types; with no
        // typed rows the instruments string is empty.
        String data = new JSONObject(Map.of("scanCode", requireArguments().getString(ScannerActivity.EXTRA_CODE), "instruments", String.join(",", types))).toString();
        QuotePage page = new QuotePage(WatchlistToCcpStorageMgr.nextPageId(), requireArguments().getString(ScannerActivity.EXTRA_TITLE), "regular", data);
        // A copy of the stored pages with the new page last is saved as the whole list.
        List<QuotePage> pages = new ArrayList<>(UserPersistentStorage.getInstance().getQuotePages());
        pages.add(page);
        // The activity is taken now, before the save completes, and the callback below uses this
        // reference.
        Activity activity = getActivity();
        Bundle extras = new Bundle();
        // The new page's id goes in the extras the root screen's fragment is changed with.
        extras.putString("atws.form.quotes.id_or_name", page.id());
        // Once the save completes, the callback moves to the UI thread and collapses the screen
        // stack down to a RootContainerActivity.
        UserPersistentStorage.getInstance().saveQuotePages(pages, () -> BaseUIUtil.runOnUiThread(() ->
                CollapseManager.getInstance().collapseToActivityThen(activity, RootContainerActivity.class, new CollapseCallback() {
                    @Override
                    public boolean accepts(Activity screen) {
                        return screen instanceof RootContainerActivity;
                    }

                    @Override
                    public void onCollapse(Activity screen, boolean wasCanceled) {
                        // A canceled collapse leaves the root screen's fragment as it is.
                        if (!wasCanceled) {
                            ((RootContainerActivity) screen).changeFragment(ActivityTracker.instance().rootFragment(), extras);
                        }
                    }
                })));
    }

    @Override
    public ListView getListView() {
        return (ListView) findViewById(R.id.scanner_list);
    }

    public void bindTable() {
        getListView().setAdapter(m_controller.adapter());
    }

    public void unbindTable() {
        // A null adapter stops the list showing the controller's rows until bindTable runs again.
        getListView().setAdapter(null);
    }
}
