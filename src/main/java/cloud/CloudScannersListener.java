package cloud;

/**
 * Hears of the loading of the user's cloud scanners. Called on the connection's thread.
 */
public interface CloudScannersListener {
    void onCloudScannersLoading();

    void onCloudScannersLoaded();

    void onCloudScannersFailed();
}
