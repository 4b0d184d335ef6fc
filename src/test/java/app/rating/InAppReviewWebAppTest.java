/*
 * Tests the rating wizard, which shows as a sheet after an order status sheet closes on a contract
 * details screen. logIn points web apps at the test server, logs alice in, and builds
 * ContractDetailsActivity2 for conid 265598. submitAnOrder shows and dismisses an order status
 * sheet, then looks up the rating sheet by its tag; it returns null when the wizard did not show.
 * The tests post page commands and check the sheet's cancelable state and the wizard's suppress
 * flag and show time in AppSettings. closeScreen uses m_screen unchecked, so every test calls
 * logIn first.
 */
package app.rating;

import static atws.activity.webdrv.WebAppPages.loadedUrl;
import static atws.activity.webdrv.WebAppPages.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.activity.rating2.RatingWebAppFragment;
import atws.impact.orders.OrderStatusBottomSheetDialogFragment;
import atws.shared.persistent.AppSettings;
import com.connection.connect.ConnectionType;
import contractdetails.ContractDetailsData;
import contractparams.ContractDetailsBuilder;
import control.AppContext;
import login.Credentials;

public class InAppReviewWebAppTest extends SessionTestBase {
    private ActivityController<ContractDetailsActivity2> m_screen;

    @After
    public void closeScreen() {
        m_screen.pause().stop().destroy();
    }

    private void logIn() throws Exception {
        AppSettings.instance.setBaseUrl("WEBAPPS", server.startWebApps(0));
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        // The contract details screen hosts the fragments, and its support fragment manager is
        // where the rating sheet is looked up.
        m_screen = Robolectric.buildActivity(ContractDetailsActivity2.class,
                new Intent().putExtra("atws.contractdetails.data", new ContractDetailsData(new ContractDetailsBuilder("265598")))).setup();
    }

    /**
     * The submitted order's status sheet closes: the rating wizard's sheet, where it shows.
     */
    private RatingWebAppFragment.Sheet submitAnOrder() throws Exception {
        Bundle order = new Bundle();
        // The order id 1 and account U1234567 go into the status sheet's arguments under these
        // keys.
        order.putLong("atws.activity.orders.orderId", 1);
        order.putString("atws.activity.account", "U1234567");
        OrderStatusBottomSheetDialogFragment status = OrderStatusBottomSheetDialogFragment.newInstance(order);
        status.show(m_screen.get().getSupportFragmentManager());
        // The sheet is dismissed only once its view exists. Idling the main looper afterwards runs
        // the posted work, so any rating sheet is added before the lookup.
        await(() -> status.getView() != null);
        status.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // findFragmentByTag returns null when no fragment has the RatingWebApp tag, which the
        // tests use to tell that the wizard did not show.
        return (RatingWebAppFragment.Sheet) m_screen.get().getSupportFragmentManager().findFragmentByTag("RatingWebApp");
    }

    @Test
    public void afterAnOrderTheWizardsRequestRatingStartsTheStoresReviewFlowAndTheSheetClosesWithIt() throws Exception {
        logIn();
        RatingWebAppFragment.Sheet sheet = submitAnOrder();
        RatingWebAppFragment page = sheet.page();
        // The page is /webapps/rating with type requestRating, srcProcess "Rating Wizard" and
        // trigger order_submit.
        Uri url = Uri.parse(loadedUrl(page));
        assertTrue(url.toString(), url.getPath().endsWith("/webapps/rating"));
        assertEquals("requestRating", url.getQueryParameter("type"));
        assertEquals("Rating Wizard", url.getQueryParameter("srcProcess"));
        assertEquals("order_submit", url.getQueryParameter("trigger"));
        // The sheet starts non-cancelable. Only after the page posts webapp_result can the user
        // dismiss it.
        assertFalse(sheet.isCancelable());

        post(page, "{\"command\":\"webapp_result\",\"id\":1}");
        assertTrue("once the page has its result the user may close the sheet", sheet.isCancelable());

        // request_rating sets the suppress flag before the store's review flow starts.
        post(page, "{\"command\":\"request_rating\"}");
        assertTrue(AppSettings.instance.isSuppressRatingWizard());
        // The test device has no store: its review service answers with an error, and the sheet closes.
        await(() -> sheet.getDialog() == null || !sheet.getDialog().isShowing());
        // The show time is reset to 0 so that any wait period is ruled out. The null from the next
        // order then comes from the suppress flag alone.
        AppSettings.instance.setRatingWizardShowTime(0);
        assertNull("a suppressed wizard shows no more", submitAnOrder());
    }

    @Test
    public void aDismissedRatingStoresTheSuppressFlagOfTheAnswerAndTheWizardWaitsItsPeriod() throws Exception {
        logIn();
        RatingWebAppFragment.Sheet sheet = submitAnOrder();
        RatingWebAppFragment page = sheet.page();
        // infinite true sets suppression, a message without data leaves it as it is, and infinite
        // false clears it.
        post(page, "{\"command\":\"request_rating_dismissed\",\"data\":{\"infinite\":true}}");
        assertTrue(AppSettings.instance.isSuppressRatingWizard());
        post(page, "{\"command\":\"request_rating_dismissed\"}");
        assertTrue("no answer changes nothing", AppSettings.instance.isSuppressRatingWizard());
        post(page, "{\"command\":\"request_rating_dismissed\",\"data\":{\"infinite\":false}}");
        assertFalse(AppSettings.instance.isSuppressRatingWizard());
        // Dismissing the sheet sets the next show time more than a day after now, since 24 *
        // 3600000L is 86,400,000 ms. An order placed right after finds the wizard still waiting.
        sheet.dismiss();
        assertTrue(AppSettings.instance.getRatingWizardShowTime() > System.currentTimeMillis() + 24 * 3600000L);
        assertNull("the next order comes before the wizard's next show time", submitAnOrder());
    }
}
