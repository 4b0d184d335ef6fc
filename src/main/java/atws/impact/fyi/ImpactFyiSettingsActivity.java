/*
 * Shows whether FYI notifications are enabled as a single text, read from NotificationSettings
 * when the screen is created; the text is not refreshed while the screen stays open.
 */
package atws.impact.fyi;

import android.os.Bundle;
import android.widget.TextView;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import notifications.NotificationSettings;

/**
 * The settings of the notifications: whether the notification center shows them.
 */
public class ImpactFyiSettingsActivity extends BaseActivity<BaseSubscription<?>> {
    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.impact_fyi_settings);
        ((TextView) findViewById(R.id.fyi_settings_enabled)).setText(NotificationSettings.instance().isFyiEnabled() ? R.string.FYI_ENABLED : R.string.FYI_DISABLED);
    }
}
