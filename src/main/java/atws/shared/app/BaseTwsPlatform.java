package atws.shared.app;

import android.os.Handler;
import android.os.Looper;

import control.AppFeatures;
import utils.AppLogger;

/**
 * The app's platform: what started it, how this start relates to the last one, and the data
 * subscriptions that run while the app is in front.
 */
public abstract class BaseTwsPlatform {
    /**
     * What started the platform: the app, or its push service.
     */
    public enum PlatformContext {
        TwsApp, IBPush
    }

    /**
     * NEW_USER: the first start; UPGRADE: the first start of a new build; NORMAL: any other.
     */
    public enum UpgradeState {
        NEW_USER("new_user"), UPGRADE("upgrade"), NORMAL("normal");

        private final String m_codeName;

        UpgradeState(String codeName) {
            m_codeName = codeName;
        }

        public String codeName() {
            return m_codeName;
        }

        /**
         * Null for an unknown code name.
         */
        public static UpgradeState getByCodeName(String codeName) {
            for (UpgradeState state : values()) {
                if (state.m_codeName.equals(codeName)) {
                    return state;
                }
            }
            return null;
        }
    }

    private static UpgradeState s_upgradeState;

    private final PlatformContext m_platformContext;
    private final Subscriptions m_subscriptions = new Subscriptions();
    private boolean m_restartRequired;
    private volatile boolean m_ready;

    protected BaseTwsPlatform(PlatformContext platformContext) {
        m_platformContext = platformContext;
    }

    public PlatformContext getPlatformContext() {
        return m_platformContext;
    }

    public boolean isRunning() {
        return false;
    }

    /**
     * The process restarts when the platform is destroyed.
     */
    public void setRestartRequired(boolean required) {
        m_restartRequired = required;
    }

    public Subscriptions subscriptions() {
        return m_subscriptions;
    }

    /**
     * The first steps of the platform's start, before the app's own.
     */
    public void initApp() {
        AppLogger.log("Platform " + m_platformContext + " starting", true);
        m_restartRequired = false;
    }

    /**
     * Starts the threads the app's work runs on.
     */
    public void initServices() {
        AppExecutor.getInstance();
        WorkerThread.instance();
        AppServices.startup();
    }

    public void onResume() {
        AppLogger.debug("Platform resumed");
    }

    public void onPause() {
        AppLogger.debug("Platform paused");
    }

    /**
     * A screen is ready to show the platform's data.
     */
    public void onReady() {
        m_ready = true;
    }

    public void onNotReady() {
        m_ready = false;
    }

    public boolean isReady() {
        return m_ready;
    }

    public abstract void destroyApp(boolean unconditional, boolean killVM, boolean sendClientLogout);

    public static void runOnMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Runs the task at once on the UI thread, else posts it there.
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            runOnMainThread(task);
        }
    }

    /**
     * Runs the task on the UI thread after the current one.
     */
    public static void post(Runnable task) {
        runOnMainThread(task);
    }

    public static void killVm() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Ends the app: the platform is destroyed and the process with it.
     */
    public static void shutdown() {
        BaseTwsPlatform platform = PlatformRegistry.platform();
        if (platform != null) {
            platform.destroyApp(true, true, false);
        }
    }

    /**
     * Null until the platform has compared this build with the last one.
     */
    public static UpgradeState getUpgradeState() {
        return s_upgradeState;
    }

    public static void setUpgradeState(UpgradeState state) {
        s_upgradeState = state;
    }

    /**
     * A feature of the server that the A/B feature list names.
     */
    public static boolean isSupported(String feature) {
        return new AppFeatures.Flag(feature).isEnabled(false);
    }
}
