/*
 * Drives the startup screen after a demo login, with web apps served by the test server. It checks
 * the buttons' labels and follows three of them: the about page, the joint account sign-up page
 * chosen in the sign-up bottom sheet, and the trade button's login screen. assertPageOpened checks
 * each started page, and button finds a labelled button inside the sheet's dialog window.
 */
package atws.activity.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.attrs.AppPlatform;
import app.attrs.SessionTestBase;
import atws.activity.login.LoginActivity;
import atws.activity.webdrv.WebPageActivity;
import atws.app.R;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.SharedPersistentStorage;
import atws.shared.welcome.signup.TwsSignupBottomSheetDialogFragment;

public class WelcomeTest extends SessionTestBase {

    /**
     * The web apps' page that the screen opened: stored from the server, shown under its title.
     */
    private static void assertPageOpened(StartupActivity startup, String page, String title) throws InterruptedException {
        // Peeking leaves the intent queued, so getNextStartedActivity on the next line can take
        // it.
        await(() -> shadowOf(startup).peekNextStartedActivity() != null);
        Intent intent = shadowOf(startup).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra(WebPageActivity.EXTRA_TITLE));
        // The URL is the stored copy of page plus ".html", e.g. "about" checks "about.html", and
        // the stored file must contain a heading.
        assertEquals(SharedPersistentStorage.getInstance().getWebAppImageUrl(page + ".html"), intent.getStringExtra(WebPageActivity.EXTRA_URL));
        assertTrue(SharedPersistentStorage.getInstance().getWebAppFileContent(page + ".html").contains("<h1>"));
    }

    /**
     * Searches depth first, testing the view itself before its children, and returns the first
     * Button whose text matches exactly, or null when none does; a view that is not a ViewGroup
     * ends the loop on its first check.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button button = button(((ViewGroup) view).getChildAt(i), text);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    @Test
    public void welcomeButtonsReachTheirListener() throws Exception {
        // With the last login marked as demo, the second button reads "Return to the Demo".
        AppSettings.instance.setLastLoginIsDemo(true);
        AppSettings.instance.setBaseUrl("WEBAPPS", server.startWebApps(0));
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        await(AppPlatform::isInitialized);
        await(() -> startup.findViewById(R.id.tradeButton) != null);

        assertEquals("Contact Us", ((TextView) startup.findViewById(R.id.firstButton)).getText().toString());
        assertEquals("Return to the Demo", ((TextView) startup.findViewById(R.id.secondButton)).getText().toString());
        assertEquals("Why Broker?", ((TextView) startup.findViewById(R.id.thirdIbButton)).getText().toString());

        startup.findViewById(R.id.thirdIbButton).performClick();
        assertPageOpened(startup, "about", "Why Broker?");

        startup.findViewById(R.id.signUpButton).performClick();
        await(() -> startup.getSupportFragmentManager().findFragmentByTag(TwsSignupBottomSheetDialogFragment.TAG) != null);
        TwsSignupBottomSheetDialogFragment sheet = (TwsSignupBottomSheetDialogFragment) startup.getSupportFragmentManager().findFragmentByTag(TwsSignupBottomSheetDialogFragment.TAG);
        // Searched from the dialog's decor view, because the sheet's buttons are in the dialog's
        // window rather than in the activity's views.
        button(sheet.requireDialog().getWindow().getDecorView(), "Joint account").performClick();
        assertPageOpened(startup, "signup_joint", "Sign Up");

        startup.findViewById(R.id.tradeButton).performClick();
        // No wait is needed here, because the trade button has already started the login screen
        // when the click returns.
        assertEquals(LoginActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
    }
}
