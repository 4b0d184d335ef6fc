/*
 * Drives the page menu of signed-in screens through Robolectric. Each test logs in first, waits
 * for a current account, builds a screen, taps its vertical ellipsis and reads the latest dialog's
 * rows by title through rows(). The first test uses the portfolio inside the root container, where
 * the menu is a bottom sheet. It clicks the sheet's items in turn to check the started activities,
 * the log upload and that the sheet closes. The second loops over the orders and stand-alone
 * portfolio screens, where the menu is a PageConfigurationDialog, and checks the toolbar title,
 * the ellipsis and the Feedback item.
 */
package atws.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import activity.ActivityClasses;
import activity.ActivityTracker;
import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.columnchooser.WebAppColumnsChooserActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.portfolio.PortfolioContainerFragment;
import atws.app.R;
import atws.shared.persistent.AppSettings;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;

public class PageConfigMenuTest extends SessionTestBase {

    /**
     * The menu's rows by their titles.
     */
    private static Map<String, View> rows(ViewGroup items) {
        // A LinkedHashMap keeps the rows in on-screen order, so a failing assertion's printed key
        // set lists the titles as the user sees them; a later row with a repeated title replaces
        // the earlier view but keeps its place.
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView title = items.getChildAt(i).findViewById(R.id.item_title);
            // Children without an item_title view are skipped rather than failing the lookup.
            if (title != null) {
                rows.put(title.getText().toString(), items.getChildAt(i));
            }
        }
        return rows;
    }

    @Test
    public void ellipsisOnThePortfolioShowsTheBottomSheetWhoseItemsRunAndClose() throws Exception {
        AppSettings.instance.putBoolean("EXTENDED_LOG", true);
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        // The screen is built only after login finished with a current account; the position count
        // checked below depends on that account.
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        // The extra names the fragment the root container shows, so the root opens straight on the
        // portfolio.
        ActivityController<RootContainerActivity> screen = Robolectric.buildActivity(RootContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RootContainerActivity.class).putExtra("atws.root.fragment", PortfolioContainerFragment.class)).setup();
        RootContainerActivity main = screen.get();
        RecyclerView positions = main.findViewById(R.id.portfolio_list);
        await(() -> positions.getChildCount() == 6); // the header row and five rows

        // The ellipsis is tapped only once the list is filled; getLatestDialog then returns the
        // sheet this tap opened.
        main.findViewById(R.id.vertical_ellipsis_icon_id).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        ViewGroup items = sheet.findViewById(R.id.page_items_container);
        Map<String, View> rows = rows(items);
        // The key set doubles as the failure message, so a missing title shows what the menu did
        // hold; containsAll lets the menu carry more than these four items.
        assertTrue(rows.keySet().toString(), rows.keySet().containsAll(List.of("Manage columns", "Zero positions", "Report a Problem", "Feedback")));

        rows.get("Manage columns").performClick();
        // Manage columns starts the column chooser for a result; the shadow records that start
        // without running the chooser.
        assertEquals(WebAppColumnsChooserActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // the problem report carries the app's log
        AppSettings.instance.setLogUploadUrl(server.startLogUpload(0));
        // The upload URL set just above points at the test server, so the report's upload can be
        // counted there; the wait ends at exactly one upload.
        rows.get("Report a Problem").performClick();
        await(() -> server.uploads().size() == 1);
        // The uploaded text begins with a USER line and holds the login message written during
        // this session.
        assertTrue(server.uploads().get(0).startsWith("USER\n"));
        assertTrue(server.uploads().get(0).contains(" I Logged in to farm1 as alice\n"));

        rows.get("Feedback").performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());
        // Clicking one item closes the whole sheet, not only starts its activity.
        assertFalse(sheet.isShowing());

        // A second tap opens a fresh sheet; cancelling it must hide it as well.
        main.findViewById(R.id.vertical_ellipsis_icon_id).performClick();
        Dialog reopened = ShadowDialog.getLatestDialog();
        reopened.cancel();
        assertFalse(reopened.isShowing());
        // Walking the lifecycle down to destroy releases the screen at the end of the test.
        screen.pause().stop().destroy();
    }
    @Test
    public void theOrdersAndTheDeepLinkPortfolioShowTheirTitleAndEllipsisWhosePopupHasThePagesItems() throws Exception {
        AppSettings.instance.putBoolean("EXTENDED_LOG", true);
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        ActivityClasses classes = ActivityTracker.getActivityClasses();
        // Each screen maps to its expected toolbar title first, then the items its popup must
        // hold; Map.of fixes no iteration order, so no pass may depend on another.
        Map<Class<? extends Activity>, List<String>> screens = Map.of(classes.getOrdersTradesActivityClass(), List.of("Orders & Trades", "Report a Problem", "Feedback"),
                classes.getPortfolioActivityClass(), List.of("Portfolio", "Manage columns", "Report a Problem", "Feedback"));
        for (Map.Entry<Class<? extends Activity>, List<String>> tool : screens.entrySet()) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(tool.getKey(),
                    new Intent(RuntimeEnvironment.getApplication(), tool.getKey()).putExtra("open_in_root", false)).setup();
            Activity activity = screen.get();
            assertEquals(tool.getValue().get(0), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
            View ellipsis = activity.findViewById(R.id.vertical_ellipsis_icon_id);
            assertEquals(View.VISIBLE, ellipsis.getVisibility());
            ellipsis.performClick();
            Dialog popup = ShadowDialog.getLatestDialog();
            // Outside the root container the menu is a PageConfigurationDialog, not the bottom
            // sheet of the first test.
            assertTrue(popup instanceof PageConfigurationDialog && popup.isShowing());
            Map<String, View> rows = rows(popup.findViewById(R.id.page_items_container));
            // subList(1, size) drops the title; for the portfolio it leaves Manage columns, Report
            // a Problem and Feedback.
            assertTrue(rows.keySet().toString(), rows.keySet().containsAll(tool.getValue().subList(1, tool.getValue().size())));
            rows.get("Feedback").performClick();
            assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
            assertFalse(popup.isShowing());
            // Each screen is destroyed before the next is built, so screens don't pile up across
            // passes.
            screen.pause().stop().destroy();
        }
    }
}
