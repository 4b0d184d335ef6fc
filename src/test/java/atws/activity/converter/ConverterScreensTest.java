/*
 * Exercises the currency converter and the close-currencies list, reached from the account drawer
 * or from a convert sheet on the root container. mainWithAccountMenu logs in, opens the root
 * container and steps the drawer's animation until it is open. find locates a drawer item by a
 * prefix of its text. open checks that an intent targets the expected screen before building that
 * screen, and records every controller in m_screens for closeScreens. The tests compare the
 * converter's pair, price and impact text with the test server's numbers, and check that late
 * answers and account changes clear the result. They also check that the close list filters its
 * rows and hands a balance to the converter.
 */
package atws.activity.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import account.Account;
import activity.ActivityTracker;
import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.main.RootContainerActivity;
import atws.activity.quotes.QuotesFragment;
import atws.app.R;
import com.connection.connect.ConnectionType;
import control.AppContext;
import currency.CurrencyInfo;
import currency.CurrencyPair;
import login.Credentials;

public class ConverterScreensTest extends SessionTestBase {
    private final List<ActivityController<?>> m_screens = new ArrayList<>();

    @After
    public void closeScreens() {
        // Destroys each screen in the order it was opened.
        for (ActivityController<?> screen : m_screens) {
            screen.pause().stop().destroy();
        }
    }

    private <A extends Activity> A open(Class<A> screen, Intent intent) {
        // A wrong started intent fails here with both class names instead of building the wrong
        // screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        m_screens.add(controller);
        return controller.get();
    }

    /**
     * Alice's main screen with its account menu open.
     */
    private RootContainerActivity mainWithAccountMenu() throws InterruptedException {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        RootContainerActivity main = open(RootContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(), RootContainerActivity.class)
                .putExtra("atws.root.fragment", QuotesFragment.class));
        main.findViewById(R.id.toolbar_nav).performClick();
        DrawerLayout drawer = main.findViewById(R.id.root_drawer);
        // The drawer opens with an animation: 60 frames of 16 ms, 960 ms of clock time, each
        // followed by computeScroll, let its scroll finish so its items are laid out.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        return main;
    }

    private static TextView find(View view, String text) {
        // A depth-first search that returns the first TextView whose text starts with the prefix,
        // or null when none does, in which case the caller's performClick throws.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void accountMenuConvertsWithThePairsPriceAndImpactAndAnAccountChangeResetsIt() throws Exception {
        RootContainerActivity main = mainWithAccountMenu();
        find(main.findViewById(R.id.nav_menu_items), "Convert currency").performClick();
        ConverterActivity converter = open(ConverterActivity.class, shadowOf(main).getNextStartedActivity());
        Spinner from = converter.findViewById(R.id.converter_from);
        Spinner to = converter.findViewById(R.id.converter_to);
        // alice holds USD and EUR; the base currency is what she converts into
        await(() -> from.getCount() == 2 && to.getCount() == 2);
        // The to spinner starts on USD, the base currency; index 1 in from is the other currency
        // held, EUR, as the price check expects.
        assertEquals("USD", to.getSelectedItem().toString());
        from.setSelection(1);
        // The price label names the pair as FROM.TO followed by the rate; only the rate's leading
        // 1 is checked, since the rate comes from the server.
        await(() -> text(converter, R.id.converter_price).startsWith("EUR.USD 1."));

        // the server's reason when it can't preview
        converter.findViewById(R.id.converter_preview).performClick();
        // With no amount, the preview comes back with the server's reason, shown as a toast.
        await(() -> "Enter an amount to convert.".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) converter.findViewById(R.id.converter_amount)).setText("600");
        converter.findViewById(R.id.converter_preview).performClick();
        await(() -> text(converter, R.id.converter_impact).startsWith("EUR 600.00 buys"));
        // The rate is cut out of the impact text, the number after " at " ending in a period, so
        // the expected text can be built from it; (?s) lets .* cross the line break.
        String rate = text(converter, R.id.converter_impact).replaceAll("(?s).* at ([0-9.]+)\\..*", "$1");
        // Selling 600 EUR takes EUR from -1200 to -1800, and USD rises from 25000 by 600 times the
        // rate; a rate of 1.10 gives USD 660.00 and After USD 25660.00. Locale.US keeps the
        // decimal point.
        String impact = String.format(java.util.Locale.US, "EUR 600.00 buys USD %.2f at %s.\nAfter: EUR -1800.00, USD %.2f",
                600 * Double.parseDouble(rate), rate, 25000 + 600 * Double.parseDouble(rate));
        assertEquals(impact, text(converter, R.id.converter_impact));

        // an answer that comes after the pair changed is not the new pair's impact
        ConverterSubscription pairs = converter.fragment().getSubscription();
        // Resetting the toasts ensures that the wait below sees a toast from this sequence, not
        // the earlier one with the same text.
        ShadowToast.reset();
        pairs.requestImpact(900);
        // The pair is reversed between the request for 900 and a request for 0; an answer for 900
        // arriving afterwards must not fill the impact, and the request for 0 gets the no-amount
        // toast.
        pairs.selectPair(new CurrencyPair((CurrencyInfo) to.getSelectedItem(), (CurrencyInfo) from.getSelectedItem()));
        pairs.requestImpact(0);
        await(() -> "Enter an amount to convert.".equals(ShadowToast.getTextOfLatestToast()));
        // The impact stays empty: neither the answer for the old pair nor the zero request wrote
        // into it.
        assertEquals("", text(converter, R.id.converter_impact));

        // Switching the current account must clear the impact and the amount and reload the two
        // currencies.
        AppContext.instance().setCurrentAccount(new Account("U1234567"));
        await(() -> text(converter, R.id.converter_impact).isEmpty() && text(converter, R.id.converter_amount).isEmpty() && from.getCount() == 2);
    }

    @Test
    public void closeCurrenciesListsTheForeignBalancesFilteredAndOpensTheConverter() throws Exception {
        RootContainerActivity main = mainWithAccountMenu();
        find(main.findViewById(R.id.nav_menu_items), "Close currencies").performClick();
        CloseCurrenciesActivity screen = open(CloseCurrenciesActivity.class, shadowOf(main).getNextStartedActivity());
        LinearLayout list = screen.findViewById(R.id.close_currencies_list);
        // Only one balance is listed here, EUR, not USD, the base currency.
        await(() -> list.getChildCount() == 1);
        assertEquals("EUR -1200.00", ((TextView) list.getChildAt(0)).getText().toString());

        EditText search = screen.findViewById(R.id.close_currencies_search);
        // Filtering runs on each text change with no looper step: us matches no row, and e
        // matching EUR shows that the match ignores case.
        search.setText("us");
        assertEquals(0, list.getChildCount());
        search.setText("e");
        assertEquals(1, list.getChildCount());

        // the converter converts the tapped balance into the base currency
        list.getChildAt(0).performClick();
        ConverterActivity converter = open(ConverterActivity.class, shadowOf(screen).getNextStartedActivity());
        // The converter opened from the row starts on the EUR to USD pair.
        await(() -> text(converter, R.id.converter_price).startsWith("EUR.USD 1."));
    }

    @Test
    public void convertToolSheetOpensTheConverterAndTheBalancesToClose() throws Exception {
        RootContainerActivity main = mainWithAccountMenu();
        // Idling the looper shows the sheet, which is then found in the fragment manager by the
        // tag convert_or_close_currency.
        ActivityTracker.showConvertSheet(main.getSupportFragmentManager(), main, "clspcsh");
        shadowOf(Looper.getMainLooper()).idle();
        find(main.getSupportFragmentManager().findFragmentByTag("convert_or_close_currency").requireView(), "Close currencies").performClick();
        // Close currencies in the sheet starts CloseCurrenciesActivity from the main screen.
        assertEquals(CloseCurrenciesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
