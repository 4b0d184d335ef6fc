package scanners;

import control.AppContext;

public class ScannerSupport {
    /**
     * The session offers market scanners.
     */
    public static boolean isAvailable() {
        return AppContext.instance().getAccountFeatures().has("scanners");
    }
}
