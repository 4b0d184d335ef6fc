package scannercore;

import atws.shared.activity.base.QuoteTableModel;

/**
 * The subscription of a scanner's results.
 */
public interface ScannerQuotesProvider {
    QuoteTableModel<?> tableModel();

    ScannerResults results();

    void onRequestFail(String[] errors);
}
