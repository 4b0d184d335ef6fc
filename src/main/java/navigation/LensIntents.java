package navigation;

import android.app.Activity;
import android.content.Intent;

/**
 * The lens web apps and their settings pages.
 */
public interface LensIntents {
    Intent createImpactIntent(Activity activity);

    Intent createImpactSettingsIntent(Activity activity);

    Intent createFinIntent(Activity activity);

    Intent createFinSettingsIntent(Activity activity);
}
