/*
 * Tests the launch routing of LauncherActivity. Covered cases: a new user sent to the service
 * agreement, the second build flavour's splash, a stored crash report that keeps the launcher open
 * until Continue, the crash screen's copy, email and upload actions, and deep links with a startup
 * mode on a second launch. started takes the next started intent from an activity.
 * writeCrashReport stores a report file for CrashHandler to find.
 */
package atws.activity.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.connection.connect.ConnectionType;

import app.attrs.AppClient;
import app.attrs.AppPlatform;
import app.attrs.SessionTestBase;
import atws.activity.image.StartupActivity;
import atws.activity.login.LoginActivity;
import atws.activity.serviceagreement.ServiceAgreementWarningActivity;
import atws.app.R;
import atws.app.TwsApp;
import atws.impact.splash.ImpactSplashActivity;
import atws.shared.app.CrashHandler;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.SharedPersistentStorage;
import control.AppContext;
import login.Credentials;

public class LauncherTest extends SessionTestBase {

    /**
     * Takes the next started intent, which removes it from the queue, and names it by class; an
     * intent with no component, such as a chooser, is named by its action, and null means nothing
     * was started.
     */
    private static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    private void writeCrashReport() throws Exception {
        // The text written here is the text the copy and upload checks look for later.
        SharedPersistentStorage.writeFile("java.lang.IllegalStateException: boom".getBytes(), new File(context().getFilesDir(), CrashHandler.REPORT_FILE));
    }

    @Test
    public void newUserGoesThroughTheAgreementAndTheStartupToTheLogin() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(ServiceAgreementWarningActivity.class.getName(), started(launcher));
        // Without an accepted agreement, the launcher hands over to the agreement screen and
        // finishes itself.
        assertTrue(launcher.isFinishing());

        ServiceAgreementWarningActivity agreement = Robolectric.buildActivity(ServiceAgreementWarningActivity.class).setup().get();
        agreement.findViewById(R.id.acceptButton).performClick();
        assertTrue(AppSettings.instance.isServiceAgreementAccepted());
        assertEquals(StartupActivity.class.getName(), started(agreement));

        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        await(AppPlatform::isInitialized);
        await(() -> startup.findViewById(R.id.tradeButton) != null);
        startup.findViewById(R.id.tradeButton).performClick();
        assertEquals(LoginActivity.class.getName(), started(startup));
    }

    @Test
    public void secondFlavourStartsFromItsSplashToTheLogin() throws Exception {
        AppSettings.instance.setServiceAgreementAccepted(true);
        // Simulating the impact build makes the launcher open the second flavour's splash instead
        // of the startup screen.
        AppSettings.instance.setImpactBuildSimulation(true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(ImpactSplashActivity.class.getName(), started(launcher));

        Robolectric.buildActivity(ImpactSplashActivity.class).setup();
        // The splash starts the login screen through the application context and not right away,
        // so the application's record is awaited.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void crashReportKeepsTheLauncherUntilContinue() throws Exception {
        AppSettings.instance.setServiceAgreementAccepted(true);
        writeCrashReport();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // With a crash report stored, the launcher starts nothing and stays open.
        assertNull(started(launcher));
        assertFalse(launcher.isFinishing());

        launcher.findViewById(R.id.continueButton).performClick();
        assertEquals(StartupActivity.class.getName(), started(launcher));
        // Continue clears the stored report as well as moving on to the startup screen.
        assertFalse("the report was seen", CrashHandler.hasCrashReport());
    }

    @Test
    public void crashLogIsCopiedMailedAndUploadedOnceADay() throws Exception {
        AppSettings.instance.setServiceAgreementAccepted(true);
        AppSettings.instance.setLogUploadUrl(server.startLogUpload(0));
        writeCrashReport();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.showThrowable(new IllegalStateException("boom"));

        launcher.findViewById(R.id.copyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) launcher.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("IllegalStateException: boom"));
        launcher.findViewById(R.id.emailButton).performClick();
        // Email opens a chooser, whose intent has no component, so started returns
        // Intent.ACTION_CHOOSER.
        assertEquals(Intent.ACTION_CHOOSER, started(launcher));

        launcher.findViewById(R.id.uploadButton).performClick();
        // Uploading finishes the launcher; the server must hold exactly one upload, and that
        // upload must contain the report's text.
        await(() -> launcher.isFinishing());
        assertEquals(1, server.uploads().size());
        assertTrue(server.uploads().get(0).contains("boom"));

        // Resetting the launcher flag and writing a new report makes the next launcher show the
        // crash screen again.
        TwsApp.instance().setLauncherDone(false);
        writeCrashReport();
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // After an upload on the same day the button is hidden; the ALWAYS_ALLOW_UPLOAD setting
        // shows it again.
        assertEquals("uploaded today", View.GONE, again.findViewById(R.id.uploadButton).getVisibility());
        AppSettings.instance.putBoolean("ALWAYS_ALLOW_UPLOAD", true);
        LauncherActivity allowed = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(View.VISIBLE, allowed.findViewById(R.id.uploadButton).getVisibility());
    }

    @Test
    public void secondLaunchWithAStartupModeLogsOutOrProceeds() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn());
        // Marks the launcher as done, so the later launches handle the startup mode of their deep
        // link.
        TwsApp.instance().setLauncherDone(true);

        Intent paper = new Intent(Intent.ACTION_VIEW, Uri.parse("atws://start?startupMode=paper"));
        LauncherActivity second = Robolectric.buildActivity(LauncherActivity.class, paper).setup().get();
        assertTrue(second.isFinishing());
        // The paper mode switches the stored setting to paper trading but keeps the live session
        // logged in.
        assertTrue(AppSettings.instance.isPaperTrading());
        assertTrue(AppContext.instance().isLoggedIn());

        Intent logout = new Intent(Intent.ACTION_VIEW, Uri.parse("atws://start?startupMode=logout"));
        LauncherActivity third = Robolectric.buildActivity(LauncherActivity.class, logout).setup().get();
        assertTrue(third.isFinishing());
        // The logout mode ends the session and leaves no login state behind.
        assertFalse(AppContext.instance().isLoggedIn());
        assertNull(AppClient.getInstance().getLoginState());
    }
}
