/*
 * Checks the event calendar screen, a web page whose script talks to the app through a JavaScript
 * bridge. openCalendar logs in against the test server's web apps and opens the trade launchpad in
 * the root container. It then taps the toolbox entry labelled with the calendar string and builds
 * the CalendarActivity from the intent that tap started. post feeds commands to the bridge as the
 * page's script would, then runs the main looper so their effects land before the checks. Every
 * built screen goes into m_screens, which closeScreens walks after each test.
 */
package atws.activity.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import alerts.AlertData;
import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.alerts.AlertEditActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.tradelaunchpad.TwsTradeLaunchpadFragment;
import atws.app.R;
import atws.shared.persistent.AppSettings;
import com.connection.connect.ConnectionType;
import condition.ConditionType;
import control.AppContext;
import login.Credentials;
import utils.DateFormatter;

public class CalendarTest extends SessionTestBase {
    /**
     * Controllers built during a test, in build order; the second test takes the last one as the
     * calendar's.
     */
    private final List<ActivityController<?>> m_screens = new ArrayList<>();

    @After
    public void closeScreens() {
        // Runs after each test even when it failed partway, so no screen outlives its test.
        m_screens.forEach(screen -> screen.pause().stop().destroy());
    }

    /**
     * The trade launchpad's toolbox opens the calendar: its screen started.
     */
    private CalendarActivity openCalendar() throws Exception {
        // The web apps base URL is set before login and before the screen, so the page is served
        // by the test server.
        AppSettings.instance.setBaseUrl("WEBAPPS", server.startWebApps(0));
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        ActivityController<RootContainerActivity> main = Robolectric.buildActivity(RootContainerActivity.class,
                new Intent().putExtra("atws.root.fragment", TwsTradeLaunchpadFragment.class)).setup();
        m_screens.add(main);
        ViewGroup toolbox = main.get().findViewById(R.id.toolbox_grid_layout);
        // The toolbox is searched by label, not position: every child whose text matches the
        // calendar string is clicked, and children without a text view are skipped.
        for (int i = 0; i < toolbox.getChildCount(); i++) {
            TextView text = toolbox.getChildAt(i).findViewById(R.id.text);
            if (text != null && text.getText().toString().equals(main.get().getString(R.string.EVENT_CALENDAR))) {
                toolbox.getChildAt(i).performClick();
            }
        }
        // getNextStartedActivity pops the first start the root recorded; the assert fails if that
        // start was not the calendar.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CalendarActivity> calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup();
        m_screens.add(calendar);
        return calendar.get();
    }

    /**
     * The page's script posts the command with its data through the web view's bridge.
     */
    private static void post(CalendarActivity calendar, String command, String data) throws Exception {
        // The bridge is looked up under the name the page's script uses, AndroidApp.
        Object bridge = shadowOf(calendar.fragment().webView()).getJavascriptInterface("AndroidApp");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        // setAccessible lets the reflective call reach postMessage even when its class is not
        // visible to the test.
        postMessage.setAccessible(true);
        // data is pasted in as raw JSON, so callers pass an object literal; setTitle with
        // {"title":"X"} gives {"command":"setTitle","data":{"title":"X"}}.
        postMessage.invoke(bridge, "{\"command\":\"" + command + "\",\"data\":" + data + "}");
        // Idling the main looper runs any work the bridge posted to the main thread before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCalendarPageOfTheAccountsEventsMakesAlertsAndCalendarEvents() throws Exception {
        CalendarActivity calendar = openCalendar();
        String url = shadowOf(calendar.fragment().webView()).getLastLoadedUrl();
        // The page is loaded for the current account, whose id goes in the acctId query parameter.
        assertEquals(AppSettings.instance.getBaseUrl("WEBAPPS") + "/calendar?acctId=U1234567", url);
        String page;
        // The test fetches the same URL itself to learn the earnings event's time as the server
        // rendered it.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // data-time holds seconds; the checks below multiply it by 1000, so 1700000000 becomes
        // 1700000000000 ms.
        Matcher earnings = Pattern.compile("data-time=\"(\\d+)\">AAPL earnings").matcher(page);
        assertTrue(page, earnings.find());
        long time = Long.parseLong(earnings.group(1));

        post(calendar, "setTitle", "{\"title\":\"Events of the week\"}");
        assertEquals("Events of the week", ((TextView) calendar.findViewById(R.id.toolbar_title)).getText().toString());
        post(calendar, "showFilters", "{\"showFilters\":true}");
        // The filters flag is kept on the subscription; the second test checks that it stays
        // unchanged while the screen is paused.
        assertTrue(calendar.fragment().getSubscription().isFiltersShown());

        // an alert event opens the alert editor with a time condition at the event's time
        post(calendar, "addEvent", "{\"type\":\"alert\",\"title\":\"AAPL earnings\",\"notes\":\"Results\",\"time\":" + time + "}");
        Intent editor = shadowOf(calendar).getNextStartedActivity();
        assertEquals(AlertEditActivity.class.getName(), editor.getComponent().getClassName());
        AlertData alert = (AlertData) editor.getSerializableExtra(AlertEditActivity.EXTRA_ALERT_DATA);
        assertEquals("AAPL earnings", alert.name());
        assertEquals(ConditionType.TIME, alert.conditions().get(0).condition().type());
        assertEquals(">=", alert.conditions().get(0).condition().operator());
        // The condition's value is the event time in milliseconds formatted by DateFormatter, and
        // >= makes the alert trigger from the event on.
        assertEquals(DateFormatter.format(time * 1000), alert.conditions().get(0).condition().value());
        ActivityController<AlertEditActivity> edit = Robolectric.buildActivity(AlertEditActivity.class, editor).setup();
        m_screens.add(edit);
        // Saving is expected to finish the editor; the wait ends once it is finishing.
        edit.get().findViewById(R.id.alert_save).performClick();
        await(edit.get()::isFinishing);

        // a calendar event goes to the device's calendar
        post(calendar, "addEvent", "{\"type\":\"calendar\",\"title\":\"AAPL earnings\",\"notes\":\"Results\",\"time\":" + time + "}");
        Intent export = shadowOf(calendar).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, export.getAction());
        assertEquals("AAPL earnings", export.getStringExtra(CalendarContract.Events.TITLE));
        // The begin-time extra defaults to 0 here, so a missing extra fails against the
        // millisecond time.
        assertEquals(time * 1000, export.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // without a time neither is made
        while (shadowOf(calendar).getNextStartedActivity() != null) {
            // the permission requests of the screen
        }
        // The loop just above drains every start already queued, so a null after each failed
        // addEvent shows that the failure started nothing.
        post(calendar, "addEvent", "{\"type\":\"alert\",\"title\":\"AAPL earnings\"}");
        assertNull(shadowOf(calendar).getNextStartedActivity());
        // Without a time, the alert path shows a toast instead of opening the editor; the calendar
        // path below does the same with its own message.
        assertEquals(calendar.getString(R.string.ALERT_CREATION_FAILED), ShadowToast.getTextOfLatestToast());
        post(calendar, "addEvent", "{\"type\":\"calendar\",\"title\":\"AAPL earnings\"}");
        assertNull(shadowOf(calendar).getNextStartedActivity());
        assertEquals(calendar.getString(R.string.CALENDAR_EXPORT_FAILED), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commandsOfAPageNotShownAreIgnoredAndBackClosesTheCalendar() throws Exception {
        CalendarActivity calendar = openCalendar();
        // The calendar's controller is the last one openCalendar added.
        ActivityController<?> controller = m_screens.get(m_screens.size() - 1);
        post(calendar, "setTitle", "{\"title\":\"Events of the week\"}");
        // While paused the page counts as not shown, so the two commands sent now must change
        // neither the title nor the filters.
        controller.pause();
        post(calendar, "setTitle", "{\"title\":\"Hidden\"}");
        post(calendar, "showFilters", "{\"showFilters\":true}");
        assertEquals("Events of the week", calendar.fragment().getSubscription().getTitle());
        assertTrue(!calendar.fragment().getSubscription().isFiltersShown());
        // Resumed before the back check, so the screen is active again as it would be for a user's
        // press.
        controller.resume();

        // opened from the toolbox, the calendar is no navigation root: back closes it
        assertTrue(!calendar.isNavigationRoot());
        calendar.onBackPressed();
        // Back finishes the screen rather than navigating within the calendar.
        assertTrue(calendar.isFinishing());
    }
}
