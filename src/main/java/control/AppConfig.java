package control;

import android.app.Activity;

import atws.activity.login.LoginActivity;

/**
 * What this app, as built, offers.
 */
public class AppConfig {
    /**
     * Exchange codes may be shown beside the symbols.
     */
    public boolean isFeedbackEnabled() {
        return AppFeatures.feedbackEnabled();
    }

    public boolean allowsExchangeCodes() {
        return true;
    }

    public Class<? extends Activity> loginActivityClass() {
        return LoginActivity.class;
    }

    /**
     * Price ticks may be coloured the other way round.
     */
    public boolean supportsInverseTicks() {
        return true;
    }

    /**
     * The portfolio's app bar opens expanded only on the first show.
     */
    public boolean isAppBarExpandedFirst() {
        return false;
    }

    /**
     * The app trades options: its portfolio has their page.
     */
    public boolean optionsEnabled() {
        return true;
    }
}
