package atws.shared.app;

/**
 * What the shared code asks of the app.
 */
public class SharedApp {
    private static final ReloginHelper RELOGIN_HELPER = new ReloginHelper();

    public static ReloginHelper getReloginHelper() {
        return RELOGIN_HELPER;
    }

    /**
     * Logs in to the live session again.
     */
    public static class ReloginHelper {
        public void reloginLive() {
            AppContext.instance().relogin();
        }
    }
}
