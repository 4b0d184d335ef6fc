/*
 * Robolectric tests that log a session in, open the root screen on the quotes fragment as after an
 * app upgrade, and check which feature intro dialog it shows. Each test first fixes the stored
 * states of the crypto and crypto plus intros through set. closeMainScreen ends the activity and
 * resets both intros and the homepage web app, so no state carries into the next test. The tests
 * cover a first crypto intro, a plus intro once the crypto one has been shown, and an intro shown
 * over a registered homepage.
 */
package atws.activity.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.shared.app.BaseTwsPlatform;
import atws.activity.homepage.HomepageFragment;
import atws.activity.main.RootContainerActivity;
import atws.activity.quotes.QuotesFragment;
import atws.app.R;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.FeatureIntro;
import com.connection.connect.ConnectionType;
import control.AppContext;
import encoding.FieldRecord;
import login.Credentials;
import webdrv.RestWebAppType;
import webdrv.WebApps;

public class CryptoIntroTest extends SessionTestBase {
    /**
     * Controller of the screen that openMainScreen built; it stays null in a test that never opens
     * one, which is why the teardown checks it first.
     */
    private ActivityController<RootContainerActivity> m_main;

    @After
    public void closeMainScreen() {
        if (m_main != null) {
            // Takes the activity through the end of its lifecycle before the intro states are
            // reset, so a dialog still on screen cannot act on the reset states.
            m_main.pause().stop().destroy();
        }
        set(FeatureIntro.CRYPTO, FeatureIntro.State.STATE_INITIAL);
        set(FeatureIntro.CRYPTO_PLUS, FeatureIntro.State.STATE_INITIAL);
        // Undoes the homepage registration made by
        // cryptoIntroShowsTheHomepageAndClosingSwitchesBack, so the other tests open without a
        // homepage web app.
        WebApps.register(RestWebAppType.HOMEPAGE, null);
    }

    private static void set(FeatureIntro intro, FeatureIntro.State state) {
        // Builds the record that FeatureIntro.init reads: field 1 holds the intro's enum name,
        // field 2 the state's enum name, and field 3 a long set to 0.
        FieldRecord fields = new FieldRecord();
        fields.setString(1, intro.name());
        fields.setString(2, state.name());
        fields.setLong(3, 0);
        intro.init(fields);
    }

    /**
     * The user, after an upgrade of the app, opens the main screen.
     */
    private RootContainerActivity openMainScreen() throws InterruptedException {
        return openMainScreen("alice", "alice123");
    }

    /**
     * Waits for both the login and a current account before building the screen, because the intro
     * shows that account's label; the intent extra makes QuotesFragment the root fragment, and
     * setup() runs create, start and resume.
     */
    private RootContainerActivity openMainScreen(String user, String password) throws InterruptedException {
        AppClient.getInstance().beginLogin(new Credentials(user, password, null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        // Stored before the activity is built, so the upgrade state is already in place while the
        // screen is being created.
        AppSettings.instance.setLastUpgradeState(BaseTwsPlatform.UpgradeState.UPGRADE.codeName());
        m_main = Robolectric.buildActivity(RootContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RootContainerActivity.class).putExtra("atws.root.fragment", QuotesFragment.class)).setup();
        return m_main.get();
    }

    @Test
    public void cryptoIntroShowsOnceWithTheServersLearnMoreLink() throws Exception {
        set(FeatureIntro.CRYPTO, FeatureIntro.State.STATE_INITIAL);
        set(FeatureIntro.CRYPTO_PLUS, FeatureIntro.State.STATE_INITIAL);
        RootContainerActivity main = openMainScreen();
        // Awaited rather than asserted, since the dialog is added after the screen's setup
        // returns.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("CRYPTO") != null);
        CryptoIntroDialogFragment dialog = (CryptoIntroDialogFragment) main.getSupportFragmentManager().findFragmentByTag("CRYPTO");
        // The intro counts as shown as soon as its dialog exists, before the user closes it.
        assertEquals(FeatureIntro.State.STATE_SHOWN, FeatureIntro.CRYPTO.state());
        View root = dialog.getView();
        assertEquals("U1234567", ((TextView) root.findViewById(R.id.account_label)).getText().toString());
        assertTrue(((TextView) root.findViewById(R.id.intro_description)).getText().toString().contains("Broker account"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.add_crypto_button).getVisibility());

        TextView learnMore = root.findViewById(R.id.learn_more_link);
        // The link's visibility is awaited because it changes after the dialog appears; the click
        // must open a URL built from the test server's address.
        await(() -> learnMore.getVisibility() == View.VISIBLE);
        learnMore.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("http://" + server.address() + "/portal/crypto/learn-more", page.getDataString());

        root.findViewById(R.id.close_button).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("CRYPTO") == null);
        // shown once: the crypto plus intro waits a day after it
        m_main.pause().resume();
        await(() -> true);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("CRYPTO_PLUS"));
    }

    @Test
    public void cryptoPlusIntroColoursItsTitleAndOpensTheSsoPage() throws Exception {
        set(FeatureIntro.CRYPTO, FeatureIntro.State.STATE_SHOWN);
        set(FeatureIntro.CRYPTO_PLUS, FeatureIntro.State.STATE_INITIAL);
        RootContainerActivity main = openMainScreen();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("CRYPTO_PLUS") != null);
        View root = ((CryptoPlusIntroDialogFragment) main.getSupportFragmentManager().findFragmentByTag("CRYPTO_PLUS")).getView();

        Spanned description = (Spanned) ((TextView) root.findViewById(R.id.plus_description)).getText();
        // Takes the first foreground colour span in the description; the assertion requires it to
        // cover exactly the words "Crypto Plus".
        ForegroundColorSpan span = description.getSpans(0, description.length(), ForegroundColorSpan.class)[0];
        assertEquals("Crypto Plus", description.subSequence(description.getSpanStart(span), description.getSpanEnd(span)).toString());

        root.findViewById(R.id.learn_more_button).performClick();
        // The web page may be started from the application context or from the activity, so the
        // application's record is read first and the activity's record only if it is empty.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (page == null) {
            page = shadowOf(main).getNextStartedActivity();
        }
        // The intent's text is the failure message, so a wrong screen is named in the report.
        assertTrue(String.valueOf(page), page.getComponent().getClassName().contains("WebDriven"));
    }

    @Test
    public void cryptoIntroShowsTheHomepageAndClosingSwitchesBack() throws Exception {
        set(FeatureIntro.CRYPTO, FeatureIntro.State.STATE_INITIAL);
        set(FeatureIntro.CRYPTO_PLUS, FeatureIntro.State.STATE_INITIAL);
        // With a homepage web app registered on the test server, the screen switches to
        // HomepageFragment while the intro is up.
        WebApps.register(RestWebAppType.HOMEPAGE, "http://" + server.address() + "/webapps/homepage");
        RootContainerActivity main = openMainScreen("dave", "dave123");
        await(() -> main.getSupportFragmentManager().findFragmentByTag("CRYPTO") != null && main.fragment() instanceof HomepageFragment);

        View root = main.getSupportFragmentManager().findFragmentByTag("CRYPTO").getView();
        root.findViewById(R.id.close_button).performClick();
        // Closing the intro brings back QuotesFragment, the root fragment requested in the intent.
        await(() -> main.fragment() instanceof QuotesFragment);
    }
}
