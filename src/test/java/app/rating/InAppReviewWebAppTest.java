package app.rating;

import static atws.activity.webdrv.WebAppPages.loadedUrl;
import static atws.activity.webdrv.WebAppPages.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.main.RootContainerActivity;
import atws.activity.rating2.RatingWebAppFragment;
import atws.shared.persistent.AppSettings;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;

public class InAppReviewWebAppTest extends SessionTestBase {
    private ActivityController<RootContainerActivity> m_screen;

    @After
    public void closeScreen() {
        m_screen.pause().stop().destroy();
    }

    private RatingWebAppFragment.Sheet openRating() throws Exception {
        AppSettings.instance.setBaseUrl("WEBAPPS", server.startWebApps(0));
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        m_screen = Robolectric.buildActivity(RootContainerActivity.class, new Intent()).setup();
        RatingWebAppFragment.Sheet sheet = RatingWebAppFragment.show(m_screen.get().getSupportFragmentManager(), "order_filled");
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    @Test
    public void requestRatingStartsTheStoresReviewFlowAndTheSheetClosesWithIt() throws Exception {
        RatingWebAppFragment.Sheet sheet = openRating();
        RatingWebAppFragment page = sheet.page();
        Uri url = Uri.parse(loadedUrl(page));
        assertTrue(url.toString(), url.getPath().endsWith("/webapps/rating"));
        assertEquals("requestRating", url.getQueryParameter("type"));
        assertEquals("Rating Wizard", url.getQueryParameter("srcProcess"));
        assertEquals("order_filled", url.getQueryParameter("trigger"));
        assertFalse(sheet.isCancelable());

        post(page, "{\"command\":\"webapp_result\",\"id\":1}");
        assertTrue("once the page has its result the user may close the sheet", sheet.isCancelable());

        post(page, "{\"command\":\"request_rating\"}");
        assertTrue(AppSettings.instance.isSuppressRatingWizard());
        // The test device has no store: its review service answers with an error, and the sheet closes.
        await(() -> sheet.getDialog() == null || !sheet.getDialog().isShowing());
    }

    @Test
    public void aDismissedRatingStoresTheSuppressFlagOfTheAnswer() throws Exception {
        RatingWebAppFragment page = openRating().page();
        post(page, "{\"command\":\"request_rating_dismissed\",\"data\":{\"infinite\":true}}");
        assertTrue(AppSettings.instance.isSuppressRatingWizard());
        post(page, "{\"command\":\"request_rating_dismissed\"}");
        assertTrue("no answer changes nothing", AppSettings.instance.isSuppressRatingWizard());
        post(page, "{\"command\":\"request_rating_dismissed\",\"data\":{\"infinite\":false}}");
        assertFalse(AppSettings.instance.isSuppressRatingWizard());
    }
}
