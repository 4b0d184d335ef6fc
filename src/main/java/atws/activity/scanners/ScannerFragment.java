package atws.activity.scanners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import scanner.ScannerDetailsController;
import scanner.ScannerQuotesSubscription;
import scannercore.QuoteListFragment;
import scannercore.ScannerInfo;
import scannercore.ScannerResults;
import scanresult.OneQuery;

/**
 * The result list of the scanner the arguments name.
 */
public class ScannerFragment extends QuoteListFragment<ScannerQuotesSubscription> {
    private final ScannerDetailsController m_controller = new ScannerDetailsController();

    @Override
    public ScannerQuotesSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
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
    }

    @Override
    public ListView getListView() {
        return (ListView) findViewById(R.id.scanner_list);
    }

    public void bindTable() {
        getListView().setAdapter(m_controller.adapter());
    }

    public void unbindTable() {
        getListView().setAdapter(null);
    }
}
