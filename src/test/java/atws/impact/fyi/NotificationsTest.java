/*
 * Logs in, taps the drawer's "Notifications" row and checks that the root screen swaps to a
 * notification fragment in bulletin mode whose list mirrors the server's messages. Tapping a row
 * opens its message in a sheet, and closing the sheet marks that row read, which both the row text
 * and the unread counter show. A price move on the server then sends the list again with a new
 * unread alert on top.
 */
package atws.impact.fyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.main.RootContainerActivity;
import atws.activity.quotes.QuotesFragment;
import atws.app.R;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;

public class NotificationsTest extends SessionTestBase {
    /**
     * Stays null if the test fails before the screen is built, which the teardown checks.
     */
    private ActivityController<RootContainerActivity> m_main;

    @After
    public void closeScreen() {
        if (m_main != null) {
            m_main.pause().stop().destroy();
        }
    }

    /**
     * Reads the rows as the adapter's items turned to text; the adapter is checked on every pass,
     * so a list without one yields an empty list instead of throwing.
     */
    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /**
     * Steps the drawer's slide frame by frame, since the main looper does not run animations
     * itself: 60 frames of 16 ms each, with computeScroll advancing the drawer after each.
     */
    private static void settle(DrawerLayout drawer) {
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void theMenusNotificationsListTheServersWithTheirReadStateAndShowOneInTheSheet() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        m_main = Robolectric.buildActivity(RootContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(), RootContainerActivity.class)
                .putExtra("atws.root.fragment", QuotesFragment.class)).setup();
        RootContainerActivity main = m_main.get();
        main.findViewById(R.id.toolbar_nav).performClick();
        settle(main.findViewById(R.id.root_drawer));
        ViewGroup items = main.findViewById(R.id.nav_menu_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            if (row instanceof TextView && ((TextView) row).getText().toString().equals("Notifications")) {
                row.performClick();
            }
        }
        // The tap closes the drawer and swaps the root fragment; settling again lets both finish
        // before the fragment is read.
        settle(main.findViewById(R.id.root_drawer));
        assertTrue((Object) main.fragment() instanceof ImpactNotificationFragment);
        // Casting through Object lets the check and the cast compile whatever type fragment() is
        // declared to return.
        ImpactNotificationFragment center = (ImpactNotificationFragment) (Object) main.fragment();
        assertEquals("bulletin", center.getArguments().getString("atws.fyi.notification_mode"));

        TextView status = main.findViewById(R.id.fyi_status);
        // The list view may not exist yet when the fragment first shows, so the wait checks for it
        // before counting its four rows.
        await(() -> main.findViewById(R.id.fyi_list) != null && ((ListView) main.findViewById(R.id.fyi_list)).getCount() == 4);
        ListView list = main.findViewById(R.id.fyi_list);
        // A leading dot marks an unread row.
        assertEquals("[● Notification, ● Notification, ● Price alert, ● Notification]", items(list).toString());
        await(() -> status.getText().toString().equals("4 unread of 4"));

        // a tap shows the message in the sheet and marks it read
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet belongs to the first child of the notification fragment, not to the activity,
        // so it is found through that child's own fragment manager.
        Fragment list0 = center.getChildFragmentManager().getFragments().get(0);
        DialogFragment sheet = (DialogFragment) list0.getChildFragmentManager().findFragmentByTag("fyi_disclaimer");
        assertEquals("AAPL crossed 170.00 in U1234567.", ((TextView) sheet.getDialog().findViewById(R.id.fyi_disclaimer_text)).getText().toString());
        sheet.getDialog().findViewById(R.id.ok_button).performClick();
        // the list shows it read at once
        await(() -> items(list).get(2).equals("Price alert") && status.getText().toString().equals("3 unread of 4"));

        // the next move sends the list again: the alert that fired is new and unread
        server.movePrices();
        await(() -> status.getText().toString().equals("4 unread of 5"));
        await(() -> items(list).size() == 5);
        // The new alert comes first, pushing the read price alert to the fourth row, still without
        // a dot; 5 rows less that one give 4 unread.
        assertEquals("[● MSFT above 1, ● Notification, ● Notification, Price alert, ● Notification]", items(list).toString());
    }
}
