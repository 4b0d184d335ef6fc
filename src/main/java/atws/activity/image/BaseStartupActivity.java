package atws.activity.image;

import android.os.Bundle;

import app.attrs.AppPlatform;
import atws.activity.base.BaseActivity;
import atws.activity.base.PlatformReadyWaiter;
import atws.shared.app.BaseTwsPlatform;

/**
 * The first screen past the launcher: it starts the platform and goes on once it is ready.
 */
public abstract class BaseStartupActivity extends BaseActivity {
    private static boolean s_started;
    private static boolean s_zenithAuthStarted;

    /**
     * A startup screen was created in this process.
     */
    public static boolean isStarted() {
        return s_started;
    }

    /**
     * The startup handed the user to the authenticator app, which comes back to the launcher.
     */
    public static boolean zenithAuthStarted() {
        return s_zenithAuthStarted;
    }

    protected abstract void onPlatformReady();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_started = true;
        if (AppPlatform.getInstance() == null) {
            AppPlatform.init(BaseTwsPlatform.PlatformContext.TwsApp);
        }
        new PlatformReadyWaiter(this).runWhenReady(this::onPlatformReady);
    }
}
