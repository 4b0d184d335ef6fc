package app.attrs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import com.connection.connect.BaseConnectLogic;

import atws.shared.persistent.AppSettings;
import atws.shared.persistent.StorageTestBase;
import standin.TradingServer;

/**
 * Runs the stand-in trading server on loopback, farm1, and points the app's host setting at it.
 */
public abstract class SessionTestBase extends StorageTestBase {
    protected TradingServer server;

    protected TradingServer startServer(String farm) throws Exception {
        return new TradingServer(farm, Paths.get(TradingServer.DEFAULT_USERS)).start(0);
    }

    @Before
    public void pointAtServer() throws Exception {
        server = startServer("farm1");
        AppSettings.instance.setLastLoginHost(server.address());
    }

    @After
    public void stopServer() throws Exception {
        // The screens the test closed end their tasks: a closed screen's snackbar leaves the
        // snackbars' queue, where it would hold back the next test's snackbars.
        shadowOf(Looper.getMainLooper()).idle();
        AppClient.getInstance().resetSession();
        AppClient.getInstance().lastLoginTime = 0;
        AppSettings.instance.setSessionOwner(this, null);
        BaseConnectLogic.instance().initialize();
        server.stop();
    }

    /**
     * Runs the main thread's tasks until the condition holds, for up to 10 seconds.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
