/*
 * Exercises the platform start and shutdown. The first test queues a task on PlatformReadyWaiter
 * before init and checks that it runs only after the start, that the build id and the new-user
 * upgrade state are stored, and that a second start with the same build reads as a normal upgrade
 * state. The second test logs in, then checks that destroyApp logs out, clears the login state,
 * closes shared storage and leaves the platform uninitialized.
 */
package app.attrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.connection.connect.ConnectionType;

import atws.activity.base.PlatformReadyWaiter;
import atws.activity.login.LoginActivity;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.SharedPersistentStorage;
import control.AppContext;
import login.Credentials;

public class PlatformTest extends SessionTestBase {

    @Test
    public void platformStartIsAwaitedAndRecordsTheBuild() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PlatformReadyWaiter waiter = new PlatformReadyWaiter(activity);
        boolean[] ran = new boolean[1];
        waiter.runWhenReady(() -> ran[0] = true);
        // Nothing has started the platform yet, so the task must still be waiting.
        assertFalse(ran[0]);

        AppPlatform.init(BaseTwsPlatform.PlatformContext.TwsApp);
        await(() -> ran[0]);
        assertTrue(AppPlatform.isInitialized());
        assertEquals("1762", AppSettings.instance.getBuildId());
        assertEquals(BaseTwsPlatform.UpgradeState.NEW_USER.codeName(), AppSettings.instance.getLastUpgradeState());
        // Once the platform is ready, runWhenReady runs the task synchronously, so the flag is
        // already cleared by the next line.
        waiter.runWhenReady(() -> ran[0] = false);
        assertFalse("runs at once once ready", ran[0]);

        // Resetting the static instance and flag makes init run a full start again, as a later
        // launch would with the stored build id.
        AppPlatform.instance = null;
        AppPlatform.initialized = false;
        AppPlatform.init(BaseTwsPlatform.PlatformContext.TwsApp);
        await(AppPlatform::isInitialized);
        assertEquals("the same build: a normal start", BaseTwsPlatform.UpgradeState.NORMAL, BaseTwsPlatform.getUpgradeState());
    }

    @Test
    public void shutdownLogsOutAndClosesTheStorage() throws Exception {
        AppPlatform.init(BaseTwsPlatform.PlatformContext.TwsApp);
        await(AppPlatform::isInitialized);
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn());

        AppPlatform.getInstance().destroyApp(true, false, true);

        assertFalse(AppContext.instance().isLoggedIn());
        assertNull(AppClient.getInstance().getLoginState());
        assertNull(SharedPersistentStorage.getInstance());
        assertFalse(AppPlatform.isInitialized());
        // Drains the main-thread tasks the shutdown posted, before the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
