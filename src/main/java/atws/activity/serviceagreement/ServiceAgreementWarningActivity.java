/*
 * Shows the service agreement layout. The accept button stores the acceptance in AppSettings, then
 * starts the launcher's splash screen and finishes this one, so back does not return here.
 */
package atws.activity.serviceagreement;

import android.os.Bundle;

import atws.activity.base.BaseActivity;
import atws.activity.launcher.LauncherActivity;
import atws.app.R;
import atws.shared.persistent.AppSettings;

/**
 * The service agreement a new user accepts before the app starts.
 */
public class ServiceAgreementWarningActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_agreement);
        findViewById(R.id.acceptButton).setOnClickListener(v -> {
            AppSettings.instance.setServiceAgreementAccepted(true);
            startActivity(LauncherActivity.getSplashActivityIntent(this));
            finish();
        });
    }
}
