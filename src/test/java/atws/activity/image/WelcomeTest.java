package atws.activity.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.attrs.AppPlatform;
import app.attrs.SessionTestBase;
import atws.activity.login.LoginActivity;
import atws.app.R;
import atws.shared.persistent.AppSettings;
import atws.shared.welcome.signup.TwsSignupBottomSheetDialogFragment;

public class WelcomeTest extends SessionTestBase {

    @Test
    public void welcomeButtonsReachTheirListener() throws Exception {
        AppSettings.instance.setLastLoginIsDemo(true);
        AppSettings.instance.setBaseUrl("signup_individual", "http://127.0.0.1:9/signup");
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        await(AppPlatform::isInitialized);
        await(() -> startup.findViewById(R.id.tradeButton) != null);

        assertEquals("Contact Us", ((TextView) startup.findViewById(R.id.firstButton)).getText().toString());
        assertEquals("Return to the Demo", ((TextView) startup.findViewById(R.id.secondButton)).getText().toString());
        assertEquals("Why Broker?", ((TextView) startup.findViewById(R.id.thirdIbButton)).getText().toString());

        startup.findViewById(R.id.signUpButton).performClick();
        await(() -> startup.getSupportFragmentManager().findFragmentByTag(TwsSignupBottomSheetDialogFragment.TAG) != null);
        startup.onSignup(atws.shared.util.LinksUtils.TwsSignupType.Individual);
        assertEquals("http://127.0.0.1:9/signup", shadowOf(startup).getNextStartedActivity().getDataString());

        startup.findViewById(R.id.tradeButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
    }
}
