package atws.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.attrs.SessionTestBase;
import atws.activity.login.LoginActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.openaccount.AccountApprovedDialog;
import atws.activity.portfolio.PortfolioContainerActivity;
import atws.app.R;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.component.ActionsBottomSheetFragment;
import ob.AsyncToastMessage;

public class NotificationPresenterTest extends SessionTestBase {
    private final List<ActivityController<?>> m_screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : m_screens) {
            screen.pause().stop().destroy();
        }
    }

    private <T extends BaseActivity<?>> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        m_screens.add(controller);
        return controller.get();
    }

    private static <T extends Fragment> T find(BaseActivity<?> screen, Class<T> type) {
        // Only fragments of the activity's own fragment manager are searched. The first match in
        // its list is returned.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * The row of the snackbar with the message, once the snackbars before it went.
     */
    private static LinearLayout snackbar(BaseActivity<?> screen, String message) throws InterruptedException {
        await(() -> {
            // Each check idles the looper 200 ms first, so queued snackbars get time to leave
            // before the text is compared.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            TextView text = screen.findViewById(R.id.snackbar_text);
            return text != null && message.equals(text.getText().toString());
        });
        // The row is the text's parent, the layout that holds the text and the action and more
        // buttons.
        return (LinearLayout) screen.findViewById(R.id.snackbar_text).getParent();
    }

    private static LinearLayout showSnackbar(BaseActivity<?> screen, String title, String... captions) throws InterruptedException {
        List<AsyncToastMessage.Action> actions = new ArrayList<>();
        for (String caption : captions) {
            actions.add(new AsyncToastMessage.Action(caption, "tws://prt"));
        }
        // The shown text has the bold tags removed, so the wait looks for the plain text. For
        // example, a null title and caption Open give "Filled <b>AAPL</b> null Open", which is
        // awaited as "Filled AAPL null Open", since Java concatenates a null as "null".
        String message = "Filled <b>AAPL</b> " + title + " " + String.join(" ", captions);
        NotificationPresenter.showSnackbar(screen, new AsyncToastMessage(title, message, null, null, actions));
        return snackbar(screen, message.replace("<b>", "").replace("</b>", ""));
    }

    private static void assertButtons(LinearLayout row, int action, int more) {
        // Both arguments are View visibility constants, such as VISIBLE or GONE.
        assertEquals(action, row.findViewById(R.id.notification_action).getVisibility());
        assertEquals(more, row.findViewById(R.id.notification_more).getVisibility());
    }

    /**
     * alice logs in: on the main screen, the server's notifications show in turn, each when the
     * snackbar before it has gone, and an action of the more sheet opens its tool through the
     * client.
     */
    @Test
    public void serverNotificationsShowOnTheMainScreenAndTheirActionsOpenTheirLinks() throws Exception {
        // The login screen is built without an intent, and the real login form is used.
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_user)).setText("alice");
        ((EditText) login.findViewById(R.id.login_password)).setText("alice123");
        login.findViewById(R.id.login_button).performClick();
        // Logging in starts the main screen, which is built from the login screen's started
        // intent.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        RootContainerActivity main = open(RootContainerActivity.class, shadowOf(login).getNextStartedActivity());

        // The statements notice must show first, and the price alert only after it has gone.
        snackbar(main, "Statements of U1234567 for last month are ready.");
        View snackbar = (View) snackbar(main, "AAPL crossed 170.00 in U1234567.").getParent();
        assertEquals("Price alert", ((TextView) snackbar.findViewById(R.id.notification_title)).getText().toString());
        // The approved dialog has not appeared while the snackbars show.
        assertEquals(null, find(main, AccountApprovedDialog.class));
        snackbar.findViewById(R.id.notification_more).performClick();
        await(() -> find(main, ActionsBottomSheetFragment.class) != null);
        LinearLayout actions = find(main, ActionsBottomSheetFragment.class).requireView().findViewById(R.id.actions_list);
        assertEquals("Orders and trades", ((TextView) actions.getChildAt(1)).getText().toString());
        // Drains the intents the main screen started before, so the next one read is the one the
        // action starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens that the main screen started before
        }
        actions.getChildAt(0).performClick();
        assertEquals(PortfolioContainerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once the snackbars are done, both the pending tasks sheet and the approved dialog are
        // shown.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return find(main, CqePendingTasksBottomSheetFragment.class) != null && find(main, AccountApprovedDialog.class) != null;
        });
        View sheet = find(main, CqePendingTasksBottomSheetFragment.class).requireView();
        assertEquals("Alice: your account has tasks to complete.", ((TextView) sheet.findViewById(R.id.cqe_message)).getText().toString());
        assertEquals("Complete tasks", ((TextView) sheet.findViewById(R.id.cqe_button)).getText().toString());
        // Showing the pending tasks sheet records a last shown time greater than 0.
        assertTrue(UserPersistentStorage.getInstance().getLastShownToastPendingTasks() > 0);

        AlertDialog approved = (AlertDialog) find(main, AccountApprovedDialog.class).requireDialog();
        assertEquals("Your account U1234567 is approved. You can trade now.", shadowOf(approved).getMessage().toString());
        assertEquals("Start trading", approved.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Later", approved.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    /**
     * One action and no title: its button, under the message when its caption has more than one
     * word. A title or more actions: the more button. The whole message is a size smaller.
     */
    @Test
    public void snackbarShowsOneActionAsItsButtonElseTheMoreButton() throws Exception {
        LoginActivity screen = open(LoginActivity.class, null);
        // One action and no title shows the action button in a horizontal row. A RelativeSizeSpan
        // spans the whole text, from 0 to its length.
        LinearLayout row = showSnackbar(screen, null, "Open");
        assertButtons(row, View.VISIBLE, View.GONE);
        assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.snackbar_text)).getText();
        RelativeSizeSpan smaller = text.getSpans(0, text.length(), RelativeSizeSpan.class)[0];
        assertEquals(0, text.getSpanStart(smaller));
        assertEquals(text.length(), text.getSpanEnd(smaller));

        // A two-word caption puts the button under the message, so the row turns vertical.
        row = showSnackbar(screen, null, "Open now");
        assertButtons(row, View.VISIBLE, View.GONE);
        assertEquals(LinearLayout.VERTICAL, row.getOrientation());
        assertButtons(showSnackbar(screen, "Filled", "Open"), View.GONE, View.VISIBLE);
        assertButtons(showSnackbar(screen, null, "Open", "Close"), View.GONE, View.VISIBLE);
        // A message with no actions gets neither button.
        assertButtons(showSnackbar(screen, null), View.GONE, View.GONE);
    }
}
