/*
 * Logs in, opens the account drawer on the quotes screen, taps its "Refer a friend" row and
 * follows the recorded intent into the referral screen. There the test waits for the user's link
 * to arrive from the server, then checks what each button hands on: an SMS intent, an email
 * intent, the clipboard with a toast, and a share chooser. Last, the toolbar's navigation button
 * finishes the screen. Every activity controller built goes into one list that the teardown
 * closes.
 */
package atws.impact.friendreferral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.main.RootContainerActivity;
import atws.activity.quotes.QuotesFragment;
import atws.app.R;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;

public class FriendReferralTest extends SessionTestBase {
    /**
     * Holds every controller the test builds, so the teardown closes each of them even when an
     * assertion fails midway.
     */
    private final List<ActivityController<?>> m_screens = new ArrayList<>();

    @After
    public void closeScreens() {
        // Runs each controller down through pause, stop and destroy, the reverse of what setup
        // brought it to.
        m_screens.forEach(screen -> screen.pause().stop().destroy());
    }

    /**
     * Robolectric does not run the drawer's animation on its own, so it is stepped by hand: 60
     * frames of 16 ms move the main looper's clock about 960 ms, and computeScroll after each
     * frame advances the drawer toward its rest.
     */
    private static void settle(DrawerLayout drawer) {
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void theAccountMenuOpensTheReferralWhoseButtonsSendTheUsersLink() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        // The drawer and the screens below read the logged-in account, so nothing is built until
        // both the login and the current account are in place.
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        ActivityController<RootContainerActivity> main = Robolectric.buildActivity(RootContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RootContainerActivity.class).putExtra("atws.root.fragment", QuotesFragment.class)).setup();
        m_screens.add(main);
        main.get().findViewById(R.id.toolbar_nav).performClick();
        settle(main.get().findViewById(R.id.root_drawer));
        ViewGroup items = main.get().findViewById(R.id.nav_menu_items);
        // Clicks each row whose text is exactly the label; if none matches, no start is recorded
        // and the lookup below gives null, failing the test at once.
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            if (row instanceof TextView && ((TextView) row).getText().toString().equals("Refer a friend")) {
                row.performClick();
            }
        }
        // Robolectric only records activity starts, so the referral screen is built by hand from
        // the recorded intent, which keeps its extras.
        Intent start = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ImpactFriendReferralActivity.class.getName(), start.getComponent().getClassName());
        ActivityController<ImpactFriendReferralActivity> controller = Robolectric.buildActivity(ImpactFriendReferralActivity.class, start).setup();
        m_screens.add(controller);
        ImpactFriendReferralActivity referral = controller.get();
        // Empties the queue of starts recorded during setup, so each lookup after a button tap
        // returns that tap's intent and not an older one.
        while (shadowOf(referral).getNextStartedActivity() != null) {
            // the permission requests of the screen
        }
        assertEquals("Invite your friends", ((TextView) referral.findViewById(R.id.friend_referral_title)).getText().toString());
        assertEquals(View.GONE, referral.findViewById(R.id.friend_referral_disclaimer).getVisibility());
        assertEquals(View.VISIBLE, referral.findViewById(R.id.smsImageButton).getVisibility());

        // the buttons wait for the user's link from the server
        String link = "http://" + server.address() + "/portal/referral";
        // The SMS button turns enabled only once the link has arrived; every button below is
        // tapped after this same wait.
        await(() -> referral.findViewById(R.id.smsButton).isEnabled());
        // Each route below sends this same text, except the clipboard, which gets the link alone.
        String text = "I invest with this app. Open your account with my link: " + link;

        referral.findViewById(R.id.smsButton).performClick();
        Intent sms = shadowOf(referral).getNextStartedActivity();
        // An smsto: URI with no number leaves the recipient to the user; the message rides in the
        // sms_body extra.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));

        referral.findViewById(R.id.emailImageButton).performClick();
        Intent email = shadowOf(referral).getNextStartedActivity();
        assertEquals("mailto:", email.getDataString());
        assertEquals("Join me in investing", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, email.getStringExtra(Intent.EXTRA_TEXT));

        referral.findViewById(R.id.urlButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) referral.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the bare link is copied, not the message around it.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());

        referral.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(referral).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so the text is read from that
        // inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing leaves the screen open; only the navigation button below finishes it.
        assertFalse(referral.isFinishing());

        referral.getTwsToolbar().getNavigationView().performClick();
        assertTrue(referral.isFinishing());
    }
}
