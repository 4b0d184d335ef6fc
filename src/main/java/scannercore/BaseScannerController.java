package scannercore;

import android.app.Activity;
import android.widget.AdapterView;

/**
 * Runs a scanner's result list on its screen part: makes its adapter, hears its taps and names the
 * screen.
 */
public abstract class BaseScannerController<A extends BaseScannerAdapter> {
    protected QuoteListFragment fragment;
    protected ScannerInfo scannerInfo;
    private ScannerQuotesProvider m_quotesProvider;
    private A m_adapter;

    public void init(QuoteListFragment fragment, ScannerInfo scannerInfo, ScannerQuotesProvider quotesProvider) {
        this.fragment = fragment;
        this.scannerInfo = scannerInfo;
        m_quotesProvider = quotesProvider;
        quotesProvider.results().setProvider(quotesProvider);
        m_adapter = createAdapter(quotesProvider.results());
        AdapterView.OnItemClickListener listener = createItemClickListener();
        // a tap selects the row before the controller's listener hears it
        fragment.getListView().setOnItemClickListener((parent, view, position, id) -> {
            m_adapter.select(position);
            listener.onItemClick(parent, view, position, id);
        });
        updateTitle();
    }

    public Activity activity() {
        return fragment.getActivity();
    }

    public A adapter() {
        return m_adapter;
    }

    public ScannerQuotesProvider quotesProvider() {
        return m_quotesProvider;
    }

    public abstract void close();

    public abstract AdapterView.OnItemClickListener createItemClickListener();

    public abstract void updateTitle();

    public abstract A createAdapter(ScannerResults results);
}
