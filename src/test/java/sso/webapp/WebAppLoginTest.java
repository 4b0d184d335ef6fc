/*
 * Opens the login web app as the app does and sends it script commands through its JavaScript
 * bridge, checking which login, paper mode and main screen follow. openLoginWebApp builds the
 * page's activity from the intent BrowserLauncher queues, post calls the bridge and idles the main
 * looper, and logInAsAlice completes the login a command started. Each controller built goes into
 * m_screens, which closeScreens tears down after each test, clearing the startup params too.
 */
package sso.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import activity.ActivityTracker;
import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.image.StartupActivity;
import atws.activity.login.LoginActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.webdrv.WebDrivenFragmentActivity;
import atws.app.R;
import atws.shared.app.AppStartupParamsMgr;
import atws.shared.persistent.AppSettings;
import browser.BrowserLauncher;
import control.AppContext;
import ssoserver.SsoAction;
import ssoserver.SsoActionBrowserType;

public class WebAppLoginTest extends SessionTestBase {
    /**
     * Holds every activity built in a test, in build order, so that each is torn down after it.
     */
    private final List<ActivityController<?>> m_screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : m_screens) {
            screen.pause().stop().destroy();
        }
        // Startup params outlive a test, so the email verification mode set below is cleared here.
        AppStartupParamsMgr.instance().putParams(Collections.emptyMap());
    }

    private static Intent nextStarted() {
        // Reading the next started intent removes it from the application's queue, so each call
        // returns a later intent or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The login web app as the app opens it: the e-mail verification's SSO page in its own browser.
     */
    private WebDrivenFragmentActivity openLoginWebApp() {
        // Draining leftover intents makes the next read return the one openSso starts.
        while (nextStarted() != null) {
            // the screens started before
        }
        m_screens.add(Robolectric.buildActivity(android.app.Activity.class).setup()); // the screen on top
        BrowserLauncher.openSso(SsoAction.EMAIL_VERIFICATION, SsoActionBrowserType.INTERNAL);
        ActivityController<WebDrivenFragmentActivity> screen = Robolectric.buildActivity(WebDrivenFragmentActivity.class, nextStarted()).setup();
        m_screens.add(screen);
        return screen.get();
    }

    /**
     * The page's script posts the command through the web view's bridge.
     */
    private static void post(WebDrivenFragmentActivity webApp, String command) throws Exception {
        Object bridge = shadowOf(webApp.webAppFragment().webView()).getJavascriptInterface("AndroidApp");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        // The bridge's class may not be public, so the method is made accessible before the
        // reflective call.
        postMessage.setAccessible(true);
        // The command is put into the JSON text as is, so it must hold no quote or backslash.
        postMessage.invoke(bridge, "{\"command\":\"" + command + "\"}");
        // Idling the main looper runs the work the command posted before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logInAsAlice(Intent loginScreen) throws InterruptedException {
        assertEquals(LoginActivity.class.getName(), loginScreen.getComponent().getClassName());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, loginScreen).setup();
        m_screens.add(login);
        AppClient.getInstance().lastLoginTime = 0; // the app ignores logins less than a second apart
        ((EditText) login.get().findViewById(R.id.login_user)).setText("alice");
        ((EditText) login.get().findViewById(R.id.login_password)).setText("alice123");
        login.get().findViewById(R.id.login_button).performClick();
        // Peeking waits for the login's next screen while leaving the intent in the queue for the
        // check below.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(AppContext.instance().isLoggedIn());
        assertEquals("the main screen", RootContainerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void openPaperAndOpenLoginStartPaperAndLiveLoginsAndOpenHomeReopensTheMainScreen() throws Exception {
        WebDrivenFragmentActivity webApp = openLoginWebApp();

        // Without a startup mode, open_paper starts the login screen, and logging in from it gives
        // a paper session.
        post(webApp, "open_paper");
        logInAsAlice(nextStarted());
        assertTrue(AppClient.getInstance().isPaperMode());

        post(webApp, "open_paper");
        assertNull("already paper: no login starts", nextStarted());

        // open_login turns the paper setting off before its login, so the next session is live.
        post(webApp, "open_login");
        assertFalse(AppSettings.instance.isPaperTrading());
        logInAsAlice(nextStarted());
        assertFalse(AppClient.getInstance().isPaperMode());
        assertTrue(AppClient.getInstance().isLiveSession());

        // open_home finishes the page and reopens the main screen on the root fragment
        // ActivityTracker holds, with open_in_root set.
        post(webApp, "open_home");
        assertTrue(webApp.isFinishing());
        Intent main = nextStarted();
        assertEquals(RootContainerActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(ActivityTracker.instance().rootFragment(), main.getSerializableExtra("atws.root.fragment"));
        assertTrue(main.getBooleanExtra("open_in_root", false));
    }

    @Test
    public void emailVerificationCommandsActOnlyInTheirStartupMode() throws Exception {
        WebDrivenFragmentActivity webApp = openLoginWebApp();
        // Outside the email verification mode this command neither closes the page nor starts
        // anything.
        post(webApp, "open_login_email_verify");
        assertFalse(webApp.isFinishing());
        assertNull(nextStarted());

        AppStartupParamsMgr.instance().putParams(Collections.singletonMap(AppStartupParamsMgr.MODE_PARAM, "email_verification"));
        // In the mode, open_paper only turns paper trading on and closes the page.
        post(webApp, "open_paper");
        assertTrue("back closes the page", webApp.isFinishing());
        assertNull("no login starts", nextStarted());
        assertTrue(AppSettings.instance.isPaperTrading());

        // started in the mode, the app opens the verification page over the welcome
        ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
        m_screens.add(startup);
        // The startup screen queues the verification page by itself, and the test waits for that
        // intent.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent verification = nextStarted();
        assertEquals(WebDrivenFragmentActivity.class.getName(), verification.getComponent().getClassName());
        ActivityController<WebDrivenFragmentActivity> screen = Robolectric.buildActivity(WebDrivenFragmentActivity.class, verification).setup();
        m_screens.add(screen);
        webApp = screen.get();
        // In the mode this command acts: it closes the page, turns paper trading off and starts
        // the login screen.
        post(webApp, "open_login_email_verify");
        assertTrue(webApp.isFinishing());
        assertFalse(AppSettings.instance.isPaperTrading());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void openHomeWithoutItsPageDoesNothing() {
        // A logic built with a null second argument returns null from goBackOrClose.
        assertNull(new WebAppLoginLogic(new atws.shared.activity.base.BaseSubscription.SubscriptionContext("login"), null).goBackOrClose());
    }
}
