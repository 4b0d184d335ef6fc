package scannercore;

/**
 * The owner of a scanner list: it hears of the list's changes and shows it.
 */
public interface ScannersListProvider {
    ScannerList scanners();

    void setScanners(ScannerList scanners);

    void onScannersChanged();

    void onScannersFailed(String failureMessage);

    void notifyTableChanged();
}
