/*
 * Checks the startup screen's first button. Once the web apps base URL points at the test server,
 * the click opens WebPageActivity titled Contact Us on the stored copy of contact_us.html. The
 * test then starts a ShowActivityTask directly for the same page and expects the same stored URL,
 * which shows the saved page is opened again.
 */
package atws.activity.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.attrs.AppPlatform;
import app.attrs.SessionTestBase;
import atws.activity.webdrv.WebPageActivity;
import atws.app.R;
import atws.shared.activity.base.ShowActivityTask;
import atws.shared.activity.base.TaskHost;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.SharedPersistentStorage;

public class ContactUsTest extends SessionTestBase {

    /**
     * Waits for the platform to initialise and then for the button to exist, because the startup
     * screen's buttons appear only after initialisation.
     */
    private StartupActivity startup() throws InterruptedException {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        await(AppPlatform::isInitialized);
        await(() -> startup.findViewById(R.id.firstButton) != null);
        return startup;
    }

    @Test
    public void contactUsOpensTheServersPageAndTheStoredPageOpensAgain() throws Exception {
        // The base URL returned by the test server is stored before the screen is built, so the
        // page is fetched from that server.
        AppSettings.instance.setBaseUrl("WEBAPPS", server.startWebApps(0));
        StartupActivity startup = startup();
        startup.findViewById(R.id.firstButton).performClick();
        await(() -> shadowOf(startup).peekNextStartedActivity() != null);
        Intent page = shadowOf(startup).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Contact Us", page.getStringExtra(WebPageActivity.EXTRA_TITLE));
        // The URL must be the local stored copy of the page, and the stored file must hold the
        // server's heading, showing the page was downloaded first.
        assertEquals(SharedPersistentStorage.getInstance().getWebAppImageUrl("contact_us.html"), page.getStringExtra(WebPageActivity.EXTRA_URL));
        assertTrue(SharedPersistentStorage.getInstance().getWebAppFileContent("contact_us.html").contains("<h1>Contact Us</h1>"));

        new ShowActivityTask(new TaskHost(startup), false, "contact_us.html", "Contact Us").start();
        // The task opens the same URL the button opened.
        assertEquals(page.getStringExtra(WebPageActivity.EXTRA_URL), shadowOf(startup).getNextStartedActivity().getStringExtra(WebPageActivity.EXTRA_URL));
    }
}
