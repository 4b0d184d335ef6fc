/*
 * Tests the main screen's account drawer: the toolbar button opens it, its rows follow the
 * server's links and the account's access rights, the totals rows are filled only while it is
 * open, back closes it and a row click switches the page. It also checks that after a logout the
 * next user's menu shows no link of the previous session. row finds a menu row by the start of its
 * text, settle plays the drawer's slide to its end frame by frame, and logIn logs in and builds
 * the main screen on the watchlist, keeping its controller in m_screen for teardown.
 */
package atws.activity.navmenu.accountmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.liveorders.OrdersTradesFragment;
import atws.activity.main.RootContainerActivity;
import atws.activity.portfolio.PortfolioTotalsManager;
import atws.activity.quotes.QuotesFragment;
import atws.app.R;
import com.connection.connect.ConnectionType;
import control.AppContext;
import control.LinkRegistry;
import login.Credentials;
import portfolio.Partition;

public class AccountNavigationDrawerTest extends SessionTestBase {
    /**
     * Reassigned by each logIn; the first test replaces it after destroying the first screen.
     */
    private ActivityController<RootContainerActivity> m_screen;

    @After
    public void closeScreen() {
        // Null when a test failed before any screen was built.
        if (m_screen != null) {
            m_screen.pause().stop().destroy();
        }
    }

    /**
     * The row of the menu that shows the text, or null.
     */
    private static TextView row(ViewGroup items, String prefix) {
        // Looks only at direct children that are TextViews and returns the first whose text starts
        // with the prefix.
        for (int i = 0; i < items.getChildCount(); i++) {
            View child = items.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().startsWith(prefix)) {
                return (TextView) child;
            }
        }
        return null;
    }

    /**
     * Lets the drawer's slide run to its end, frame by frame as the screen would draw it.
     */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms, about one second of drawing.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Each frame moves the drawer's slide one step.
            drawer.computeScroll();
        }
    }

    private void logIn(String user, String password) throws Exception {
        AppClient.getInstance().beginLogin(new Credentials(user, password, null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        m_screen = Robolectric.buildActivity(RootContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(), RootContainerActivity.class)
                .putExtra("atws.root.fragment", QuotesFragment.class)).setup();
    }

    @Test
    public void nextUserGetsNoLinkOfThePreviousSession() throws Exception {
        logIn("alice", "alice123");
        ViewGroup items = m_screen.get().findViewById(R.id.nav_menu_items);
        m_screen.get().findViewById(R.id.toolbar_nav).performClick();
        // The statements row shows that the first user's links have loaded.
        await(() -> row(items, "Statements and Tax Forms") != null);
        row(items, "Log Out").performClick();
        assertFalse(AppContext.instance().isLoggedIn());
        // The first screen is destroyed before the second login reassigns m_screen.
        m_screen.pause().stop().destroy();

        AppClient.getInstance().lastLoginTime = 0; // the next user takes more than the second
        logIn("dave", "dave123"); // no access rights on file
        ViewGroup next = m_screen.get().findViewById(R.id.nav_menu_items);
        m_screen.get().findViewById(R.id.toolbar_nav).performClick();
        // Waits until the links are registered again and the menu is built, so a missing
        // statements row comes from the second user's rights and not from links still loading.
        await(() -> LinkRegistry.instance().links().containsKey("statements_and_tax") && row(next, "Log Out") != null);
        assertEquals(null, row(next, "Statements and Tax Forms"));
        // nor the deposit's: its button answers so
        row(next, "Deposit Funds").performClick();
        assertEquals("Deposit Funds is not available.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolbarOpensTheAccountMenuWithTheServersLinksTotalsOnlyWhileOpenAndBackClosesIt() throws Exception {
        logIn("alice", "alice123");
        RootContainerActivity main = m_screen.get();
        DrawerLayout drawer = main.findViewById(R.id.root_drawer);
        ViewGroup items = main.findViewById(R.id.nav_menu_items);

        // The totals are not asked for while the menu is closed.
        assertEquals(null, row(items, "Net Liquidation"));

        // Opening the drawer is what asks for the totals.
        main.findViewById(R.id.toolbar_nav).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Alice's access rights give her the statements link and not the position transfers'.
        await(() -> row(items, "Statements and Tax Forms") != null);
        assertTrue(row(items, "U1234567") != null && row(items, "Transactions") != null && row(items, "Log Out") != null);
        // The access rights grant the statements link but not the position transfers link.
        assertEquals(null, row(items, "Transfer Positions"));
        await(() -> row(items, "Net Liquidation") != null);

        // Back with the drawer open closes it, is reported as handled and leaves the screen
        // running.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        assertFalse(main.isFinishing());
        // Closed, the menu no longer hears the totals.
        String totals = row(items, "Net Liquidation").getText().toString();
        // Pushes a new net liquidation value; the closed drawer's row must keep its old text.
        PortfolioTotalsManager.INSTANCE.onPartitionChanged(null, new Partition(Collections.singletonMap("NET_LIQUIDATION", "1.00")));
        settle(drawer);
        assertEquals(totals, row(items, "Net Liquidation").getText().toString());

        main.findViewById(R.id.toolbar_nav).performClick();
        settle(drawer);
        // A row click switches the page and closes the drawer.
        row(items, "Transactions").performClick();
        settle(drawer);
        assertTrue(main.fragment() instanceof OrdersTradesFragment);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
    }
}
