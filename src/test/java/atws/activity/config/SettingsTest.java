/*
 * Tests the settings screen in three ways: opening it from the main screen's drawer, choosing a
 * theme on the Display page, which recreates the screen, and the top-level rows that depend on the
 * session. openSettingsFromTheDrawer logs in, builds the root container on the quotes fragment,
 * taps the drawer's Settings entry and builds a SettingsActivity from the intent that tap started.
 * openSettings builds it directly from the nav menu's CONFIG item. rowIds reads an
 * ImpactSettingsAdapter's item ids, used both to locate a row and to compare whole row lists.
 * m_main holds the root container so that closeMain can destroy it after the test.
 */
package atws.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import app.navmenu.NavMenuItems;
import atws.activity.main.RootContainerActivity;
import atws.activity.quotes.QuotesFragment;
import atws.app.R;
import atws.impact.setting.ImpactMainSettingsFragment;
import atws.shared.persistent.AppSettings;
import com.connection.connect.ConnectionType;
import control.AppContext;
import impact.settings.ImpactSettingsAdapter;
import login.Credentials;
import settingslist.SettingsAdapter;

public class SettingsTest extends SessionTestBase {

    /**
     * Stays null when a test never opened the main screen; closeMain checks for that.
     */
    private ActivityController<?> m_main;

    @After
    public void closeMain() {
        if (m_main != null) {
            m_main.pause().stop().destroy();
        }
    }

    /**
     * Settings as the account drawer's item opens them, over the main screen, which stays.
     */
    private ActivityController<SettingsActivity> openSettingsFromTheDrawer() throws InterruptedException {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        m_main = Robolectric.buildActivity(RootContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(), RootContainerActivity.class)
                .putExtra("atws.root.fragment", QuotesFragment.class)).setup();
        Activity main = (Activity) m_main.get();
        // toolbar_nav opens the drawer whose item views are searched below.
        main.findViewById(R.id.toolbar_nav).performClick();
        ViewGroup items = main.findViewById(R.id.nav_menu_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Items are matched by exact text, and any child that isn't a TextView is skipped.
            if (items.getChildAt(i) instanceof TextView && "Settings".contentEquals(((TextView) items.getChildAt(i)).getText())) {
                items.getChildAt(i).performClick();
            }
        }
        // Idling the looper runs click work posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Settings open over the main screen, which must not finish.
        assertFalse(main.isFinishing());
        Intent started;
        // The main screen may start other activities first, so starts are popped until one names
        // SettingsActivity, and a start without a component compares as null and is skipped; once
        // the queue is empty the call returns null and the loop ends with an exception.
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (!SettingsActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        return Robolectric.buildActivity(SettingsActivity.class, started).setup();
    }

    private static ActivityController<SettingsActivity> openSettings() {
        // The nav menu's CONFIG entry carries the intent that opens settings, so no main screen is
        // needed.
        Intent intent = NavMenuItems.INSTANCE.buildItemMap(RuntimeEnvironment.getApplication()).get("CONFIG").intent();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    private static List<String> rowIds(ImpactSettingsAdapter adapter) {
        List<String> ids = new ArrayList<>();
        // Ids are read in adapter order, so an id's index in the list is its row position.
        for (SettingsAdapter.SettingItem item : adapter.items) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void displayPageSavesTheChosenThemeAndRecreatesTheScreen() throws Exception {
        // Theme 0 is set first, so the tap below is a change the screen must react to.
        AppSettings.instance.setTheme("0");
        ActivityController<SettingsActivity> controller = openSettingsFromTheDrawer();
        SettingsActivity settings = controller.get();
        RecyclerView list = settings.findViewById(R.id.settings_list);
        // An explicit measure and layout at 480 by 4000 px gives the list room to bind all its
        // rows as children, so an adapter index also serves as a child index.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.getChildAt(rowIds((ImpactSettingsAdapter) list.getAdapter()).indexOf("DISPLAY")).performClick();
        // The display page counts as loaded once its dark option view exists.
        await(() -> settings.findViewById(R.id.dark_container) != null);
        assertEquals("Display", ((TextView) settings.findViewById(R.id.toolbar_title)).getText().toString());

        settings.findViewById(R.id.dark_container).performClick();
        // Choosing dark saves theme 1 at once, before the screen is recreated.
        assertEquals("1", AppSettings.instance.getTheme());
        // Recreation swaps the controller's activity for a new instance; the wait ends when get()
        // returns another object.
        await(() -> controller.get() != settings);
        assertNotSame(settings, controller.get());
        TypedValue text = new TypedValue();
        controller.get().getTheme().resolveAttribute(R.attr.primary_text, text, true);
        // resolveAttribute with true follows references down to the final color, which must be
        // opaque white on the recreated screen.
        assertEquals("the recreated screen is dark", 0xFFFFFFFF, text.data);
    }

    @Test
    public void rowsFollowTheSessionAndPrivacySummaryHoldsItsIcon() throws Exception {
        ImpactMainSettingsFragment provider = new ImpactMainSettingsFragment();
        // Before login the adapter lists six rows; the account and news language rows are added
        // once a session with an account exists.
        assertEquals("[USER_SETTINGS, DISPLAY, NOTIFICATIONS, SECURITY, LOCALIZATION, ADVANCED]", rowIds(new ImpactSettingsAdapter(provider)).toString());

        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        assertEquals("[ACCOUNT_SETTINGS, USER_SETTINGS, DISPLAY, NEWS_LANGUAGE_SETTINGS, NOTIFICATIONS, SECURITY, LOCALIZATION, ADVANCED]",
                rowIds(new ImpactSettingsAdapter(provider)).toString());

        ActivityController<SettingsActivity> controller = openSettings();
        // Navigating the nav host straight to the display destination skips the settings list.
        androidx.navigation.Navigation.findNavController(controller.get(), R.id.nav_host_fragment).navigate(R.id.settings_display);
        await(() -> controller.get().findViewById(R.id.settings_list_container) != null);
        // The visible page is the nav host's primary navigation fragment, reached through its
        // child fragment manager.
        DisplaySettingFragment display = (DisplaySettingFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        TwoStatePreference privacy = display.findPreference("PRIVACY_MODE");
        Spanned summary = (Spanned) privacy.getSummary();
        // The icon takes the place of the character at index 4, the dot, so the sentence reads
        // around it.
        assertEquals("Tap . in the header to hide or show your values.", summary.toString());
        ImageSpan[] icons = summary.getSpans(0, summary.length(), ImageSpan.class);
        assertEquals(1, icons.length);
        assertEquals(4, summary.getSpanStart(icons[0]));
    }
}
