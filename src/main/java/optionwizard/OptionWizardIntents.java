package optionwizard;

import android.content.Context;
import android.content.Intent;

import activity.ActivityTracker;

/**
 * Opens the option wizard. Null when the app has no options screen.
 */
public class OptionWizardIntents {
    public static Intent createIntent(Context context) {
        Class<?> screen = ActivityTracker.getActivityClasses().getOptionsActivityClass();
        return screen == null ? null : new Intent(context, screen).putExtra("atws.activity.option.wizard", true);
    }
}
