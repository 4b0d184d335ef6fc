/*
 * Tests the alerts screens against the test server: the alerts list reached from the account menu,
 * the alert editor, and the condition editor. Screens are not launched by Robolectric. A started
 * intent is read with getNextStartedActivity and built by start, which checks the intent names the
 * expected class and keeps the controller in m_screens. closeScreens tears down every kept screen
 * after a test, and close destroys one finished screen early. A condition returns to its editor
 * through done, which hands the condition screen's result code and intent to the editor. items and
 * text read list rows and label text for the assertions.
 */
package atws.activity.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import alertcore.ConditionModel;
import androidx.drawerlayout.widget.DrawerLayout;
import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.main.RootContainerActivity;
import atws.activity.quotes.QuotesFragment;
import atws.app.R;
import com.connection.connect.ConnectionType;
import condition.AlertCondition;
import condition.ConditionType;
import control.AppContext;
import login.Credentials;
import utils.DateFormatter;

public class AlertsTest extends SessionTestBase {
    /**
     * Holds every screen still alive, in start order, for teardown.
     */
    private final List<ActivityController<?>> m_screens = new ArrayList<>();

    @After
    public void closeScreens() {
        m_screens.forEach(screen -> screen.pause().stop().destroy());
    }

    private void login() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
    }

    /**
     * The screen that finished goes away, as its subscription with it.
     */
    private void close(Activity screen) {
        // Iterates over a copy because removing from m_screens while iterating it would throw
        // ConcurrentModificationException.
        for (ActivityController<?> controller : new ArrayList<>(m_screens)) {
            if (controller.get() == screen) {
                controller.pause().stop().destroy();
                m_screens.remove(controller);
            }
        }
    }

    private <A extends Activity> A start(Class<A> screen, Intent intent) {
        // Fails at once when the started intent names another screen. The intent must have a
        // component, so ad hoc intents need an explicit class.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        m_screens.add(controller);
        return controller.get();
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        // A list without an adapter gives an empty result. Each row's text is its adapter item's
        // toString.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theAccountMenusAlertsListTheServersAlertsAndShowOneThatFires() throws Exception {
        login();
        // The root screen hosts the quotes fragment, and its nav button opens the drawer.
        ActivityController<RootContainerActivity> main = Robolectric.buildActivity(RootContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RootContainerActivity.class).putExtra("atws.root.fragment", QuotesFragment.class)).setup();
        m_screens.add(main);
        main.get().findViewById(R.id.toolbar_nav).performClick();
        ViewGroup items = main.get().findViewById(R.id.nav_menu_items);
        DrawerLayout drawer = main.get().findViewById(R.id.root_drawer);
        // Sixty steps of 16 ms idle the looper for 960 ms. computeScroll on each step advances the
        // drawer's open animation so its menu rows can be clicked.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        // Clicks each TextView row reading Alerts. Rows of other view types are skipped.
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            if (row instanceof TextView && ((TextView) row).getText().toString().equals("Alerts")) {
                row.performClick();
            }
        }
        AlertsListActivity alerts = start(AlertsListActivity.class, shadowOf(main.get()).getNextStartedActivity());
        ListView list = alerts.findViewById(R.id.alerts_list);
        // Both of the server's alerts load, each shown as name · state.
        await(() -> list.getCount() == 2);
        assertEquals("[AAPL above 1000 · Active, MSFT above 1 · Active]", items(list).toString());

        // MSFT trades above 1 at the next price move: the server fires the alert, once.
        server.movePrices();
        // Only MSFT fires at the price move, and AAPL stays Active.
        await(() -> items(list).contains("MSFT above 1 · Triggered"));
        assertEquals("AAPL above 1000 · Active", items(list).get(0));
    }

    private AlertEditActivity openEditor(Intent intent) {
        // setClass gives the intent an AlertEditActivity component, so start's check passes for
        // intents built without one.
        return start(AlertEditActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), AlertEditActivity.class));
    }

    /**
     * Edits the editor's condition at the position on its own screen: the value and, for a time,
     * the time of day; the result goes back to the editor.
     */
    private ConditionEditActivity editCondition(AlertEditActivity editor, int position) {
        ListView conditions = editor.findViewById(R.id.alert_conditions);
        // A position inside the list clicks that row. A position past its end uses the add button,
        // so position 0 on an empty alert adds a new condition.
        if (position < conditions.getCount()) {
            conditions.performItemClick(null, position, position);
        } else {
            editor.findViewById(R.id.alert_add_condition).performClick();
        }
        return start(ConditionEditActivity.class, shadowOf(editor).getNextStartedActivity());
    }

    private void done(AlertEditActivity editor, ConditionEditActivity condition) throws InterruptedException {
        // The condition screen must be finishing before its result is read. receiveResult passes
        // the request intent, result code and data back to the editor, as a finished child would.
        condition.findViewById(R.id.condition_done).performClick();
        await(condition::isFinishing);
        shadowOf(editor).receiveResult(condition.getIntent(),
                shadowOf(condition).getResultCode(), shadowOf(condition).getResultIntent());
        close(condition);
    }

    @Test
    public void anAlertIsEditedAndSavedAndOneWithoutConditionIsRefused() throws Exception {
        login();
        AlertEditActivity editor = openEditor(new Intent().putExtra(AlertEditActivity.EXTRA_ALERT_ID, 1L));
        await(() -> text(editor, R.id.alert_name).equals("AAPL above 1000"));
        assertEquals("[Price of AAPL >= 1000]", items(editor.findViewById(R.id.alert_conditions)).toString());

        ConditionEditActivity condition = editCondition(editor, 0);
        ((EditText) condition.findViewById(R.id.condition_first)).setText("900");
        done(editor, condition);
        // The typed 900 comes back from the condition editor as 900.0.
        assertEquals("[Price of AAPL >= 900.0]", items(editor.findViewById(R.id.alert_conditions)).toString());
        ((EditText) editor.findViewById(R.id.alert_name)).setText("AAPL above 900");
        editor.findViewById(R.id.alert_save).performClick();
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        close(editor);

        // Reopening alert 1 shows the new name and value, so the save reached the server.
        AlertEditActivity again = openEditor(new Intent().putExtra(AlertEditActivity.EXTRA_ALERT_ID, 1L));
        await(() -> text(again, R.id.alert_name).equals("AAPL above 900"));
        assertEquals("[Price of AAPL >= 900.0]", items(again.findViewById(R.id.alert_conditions)).toString());
        close(again);

        // A new alert without a condition: the server refuses it and the editor stays.
        AlertEditActivity empty = openEditor(new Intent());
        ((EditText) empty.findViewById(R.id.alert_name)).setText("Nothing");
        empty.findViewById(R.id.alert_save).performClick();
        // The server refuses an alert without a condition, and the editor shows the reason and
        // stays open.
        await(() -> text(empty, R.id.alert_status).equals("An alert needs at least one condition."));
        assertFalse(empty.isFinishing());
        // With a time condition it saves; a time passes once, so it can't repeat.
        assertTrue(empty.findViewById(R.id.alert_repeat).isEnabled());
        done(empty, editCondition(empty, 0));
        assertFalse(empty.findViewById(R.id.alert_repeat).isEnabled());
        empty.findViewById(R.id.alert_save).performClick();
        await(empty::isFinishing);
    }

    @Test
    public void aNewPriceAlertOnAnInstrumentShowsInTheListAtOnce() throws Exception {
        login();
        AlertsListActivity alerts = start(AlertsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlertsListActivity.class));
        ListView list = alerts.findViewById(R.id.alerts_list);
        await(() -> list.getCount() == 2);
        alerts.findViewById(R.id.alerts_add).performClick();
        AlertEditActivity editor = start(AlertEditActivity.class, shadowOf(alerts).getNextStartedActivity());

        // the name typed first stays; the new condition is a time, whose type changes to a price of the symbol's instrument
        ((EditText) editor.findViewById(R.id.alert_name)).setText("NVDA above 500");
        // A new condition starts as a Time. Clicking its type switches it to a price, which shows
        // the instrument field.
        ConditionEditActivity condition = editCondition(editor, 0);
        assertEquals("Time", text(condition, R.id.condition_type));
        condition.findViewById(R.id.condition_type).performClick();
        assertEquals(View.VISIBLE, condition.findViewById(R.id.condition_instrument).getVisibility());
        ((EditText) condition.findViewById(R.id.condition_first)).setText("500");
        ((EditText) condition.findViewById(R.id.condition_instrument)).setText("XYZ");
        condition.findViewById(R.id.condition_done).performClick();
        // XYZ matches no contract, so the condition screen stays. The lowercase nvda then resolves
        // to NVDA.
        await(() -> text(condition, R.id.condition_invalid).equals("No contract matches XYZ."));
        assertFalse(condition.isFinishing());
        ((EditText) condition.findViewById(R.id.condition_instrument)).setText("nvda");
        done(editor, condition);
        assertEquals("[Price of NVDA >= 500.0]", items(editor.findViewById(R.id.alert_conditions)).toString());
        editor.findViewById(R.id.alert_save).performClick();
        await(editor::isFinishing);
        // The new alert appears in the already open list without reopening it.
        await(() -> items(list).contains("NVDA above 500 · Active"));
    }

    @Test
    public void theEditorOfASavedAlertHearsThatItFired() throws Exception {
        login();
        AlertEditActivity editor = openEditor(new Intent().putExtra(AlertEditActivity.EXTRA_ALERT_ID, 2L));
        await(() -> text(editor, R.id.alert_name).equals("MSFT above 1"));
        // The status is empty while the alert is active and becomes Triggered once the server
        // fires it.
        assertEquals("", text(editor, R.id.alert_status));
        server.movePrices();
        await(() -> text(editor, R.id.alert_status).equals("Triggered"));
    }

    /**
     * Opens the condition editor directly with a ConditionModel built from the builder, bypassing
     * the alert editor.
     */
    private ConditionEditActivity openCondition(AlertCondition.Builder condition) {
        return start(ConditionEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConditionEditActivity.class)
                .putExtra(ConditionEditActivity.EXTRA_MODEL, new ConditionModel(condition, 0)));
    }

    private static ConditionModel result(ConditionEditActivity screen) {
        // Reads the ConditionModel that the condition editor put in its result intent.
        return (ConditionModel) shadowOf(screen).getResultIntent().getSerializableExtra(ConditionEditActivity.EXTRA_MODEL);
    }

    @Test
    public void aConditionIsReturnedOnlyWhenValid() throws Exception {
        login();
        // The value 20200101-10:00:00 is split at the dash: 20200101 goes to the first field and
        // 10:00:00 to the second.
        ConditionEditActivity time = openCondition(new AlertCondition.Builder().setType(ConditionType.TIME.code()).setOperator(">=").setValue("20200101-10:00:00"));
        assertEquals("20200101", text(time, R.id.condition_first));
        assertEquals("10:00:00", text(time, R.id.condition_second));
        time.findViewById(R.id.condition_done).performClick();
        // the time has passed
        assertFalse(time.isFinishing());
        assertEquals(View.VISIBLE, time.findViewById(R.id.condition_invalid).getVisibility());
        // The future time is now plus one day (86,400,000 ms). In the same layout as the value
        // above, characters 0–7 are the date, character 8 is the dash, and from 9 on is the time.
        String future = DateFormatter.format(System.currentTimeMillis() + 86400000L);
        ((EditText) time.findViewById(R.id.condition_first)).setText(future.substring(0, 8));
        ((EditText) time.findViewById(R.id.condition_second)).setText(future.substring(9));
        // Clicking the operator turns >= into <=.
        time.findViewById(R.id.condition_operator).performClick();
        assertEquals("<=", text(time, R.id.condition_operator));
        time.findViewById(R.id.condition_done).performClick();
        assertTrue(time.isFinishing());
        assertEquals("Time <= " + future, result(time).condition().build().toString());
        close(time);

        ConditionEditActivity price = openCondition(new AlertCondition.Builder().setType(ConditionType.PRICE.code()).setOperator(">=").setValue("170").setConid("265598"));
        // A price has a single value field, so the second field is hidden.
        assertEquals(View.GONE, price.findViewById(R.id.condition_second).getVisibility());
        // Both non-numeric text and 0 are refused, and the screen stays open each time.
        for (String invalid : new String[]{"abc", "0"}) {
            ((EditText) price.findViewById(R.id.condition_first)).setText(invalid);
            price.findViewById(R.id.condition_done).performClick();
            assertFalse(price.isFinishing());
        }
        // a price rounds to the cent
        ((EditText) price.findViewById(R.id.condition_first)).setText("12.345");
        price.findViewById(R.id.condition_done).performClick();
        // 12.345 is rounded to two decimals, giving 12.35.
        assertEquals("12.35", result(price).condition().build().value());
    }
}
