package atws.impact.welcome;

import android.app.Activity;
import android.content.Intent;

import atws.activity.image.StartupActivity;
import atws.activity.image.WelcomeFragment;

/**
 * The welcome screen of the second app flavour, opened over the main screen after the login web app
 * switched to the sign-up.
 */
public class ImpactWelcomeActivity extends StartupActivity {
    private static final String EXTRA_SIGN_UP = "atws.impact.welcome.sign_up";

    /**
     * @param signUp the welcome page offers the sign-up.
     */
    public static void open(Activity activity, boolean signUp) {
        activity.startActivity(new Intent(activity, ImpactWelcomeActivity.class).putExtra(EXTRA_SIGN_UP, signUp));
    }

    @Override
    protected int welcomeButtons() {
        int buttons = super.welcomeButtons();
        return getIntent().getBooleanExtra(EXTRA_SIGN_UP, false) ? buttons : buttons & ~WelcomeFragment.SIGN_UP;
    }
}
