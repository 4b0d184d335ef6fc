package atws.impact.splash;

import android.os.Bundle;

import app.attrs.AppClient;
import atws.activity.image.BaseStartupActivity;
import atws.app.R;

/**
 * The splash of the impact app: it goes to the login once the platform is ready.
 */
public class ImpactSplashActivity extends BaseStartupActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup);
    }

    @Override
    protected void onPlatformReady() {
        AppClient.getInstance().getSessionHandler().showLogin(false, null);
        finish();
    }
}
