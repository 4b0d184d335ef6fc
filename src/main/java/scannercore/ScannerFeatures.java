package scannercore;

import control.AppContext;

public class ScannerFeatures {
    /**
     * The session keeps the user's scanners in the cloud.
     */
    public static boolean cloudScannersEnabled() {
        return AppContext.instance().getAccountFeatures().has("cloudScanners");
    }
}
