package atws.shared.persistent;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import androidx.core.content.FileProvider;

import atws.shared.app.AppExecutor;
import atws.shared.app.BaseTwsPlatform;

/**
 * The app under test is started by Robolectric from the manifest; the static storages it opens
 * are closed after each test, as a new process would start without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StorageTestBase {
    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPersistentStorage shared() {
        return SharedPersistentStorage.getInstance();
    }

    /**
     * Waits until the background saves queued so far have run.
     */
    protected static void awaitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AppExecutor.getInstance().execute(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    /**
     * A new start of the app over the same files.
     */
    protected SharedPersistentStorage restart() throws InterruptedException {
        awaitBackground();
        AppSettings.instance = null;
        return new SharedPersistentStorage(context()) { };
    }

    @After
    public void closeStorages() throws Exception {
        app.attrs.AppPlatform.instance = null;
        app.attrs.AppPlatform.initialized = false;
        awaitBackground();
        // FileProvider keeps the roots of the first files folder it saw; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        SharedPersistentStorage.destroy();
        UserPersistentStorage.reset();
        AppSettings.instance = null;
        FeatureIntroManager.instance = null;
        BaseTwsPlatform.setUpgradeState(null);
        encoding.FieldRecord initial = new encoding.FieldRecord();
        initial.setString(2, FeatureIntro.State.STATE_INITIAL.name());
        for (FeatureIntro intro : FeatureIntro.values()) {
            intro.init(initial);
        }
    }
}
