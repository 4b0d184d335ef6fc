/*
 * Robolectric tests of the contract details screen's trading buttons, run against the session set
 * up by SessionTestBase. open() logs the test user in, waits for the account to load, then builds
 * the screen for the conid it is given, keeping its controller in m_screen so that closeScreen can
 * tear it down after each test. Clicks are checked either through the next intent that Robolectric
 * records as started, or through the bottom sheet found by its tag in sheetText. The tests cover a
 * stock, an option whose options button gives way to its underlying, and a close-only contract
 * held short.
 */
package atws.impact.contractdetails3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.activity.orders.OrderEditActivity;
import atws.activity.orders.OrderEditFragment;
import atws.app.R;
import atws.shared.orders.swap.SwapBottomSheetDialogFragment;
import com.connection.connect.ConnectionType;
import contract.Conid;
import contractdetails.ContractDetailsData;
import contractparams.ContractDetailsBuilder;
import control.AppContext;
import impactui.ImpactBottomSheetDialog;
import login.Credentials;

public class ContractDetailsTradingTest extends SessionTestBase {
    /**
     * Null until a test calls open(), which is why closeScreen checks it before tearing the screen
     * down.
     */
    private ActivityController<ContractDetailsActivity2> m_screen;

    @After
    public void closeScreen() {
        if (m_screen != null) {
            // The calls run in lifecycle order, so the screen is neither left resumed nor
            // destroyed straight from the resumed state.
            m_screen.pause().stop().destroy();
        }
    }

    private ContractDetailsActivity2 open(String conid) throws Exception {
        // beginLogin only starts the login, and it completes asynchronously, so the await below is
        // what makes the session usable.
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        // The screen is built only once the session has an account and its features, so the button
        // rules are applied to a loaded account.
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null && AppContext.instance().getAccountFeatures() != null);
        // The screen reads its contract from the serializable extra under this key, and only the
        // conid is set on the builder.
        Intent intent = new Intent().putExtra("atws.contractdetails.data", new ContractDetailsData(new ContractDetailsBuilder(conid)));
        // setup() drives create, start, resume and visible, so the view hierarchy exists by the
        // time it returns.
        m_screen = Robolectric.buildActivity(ContractDetailsActivity2.class, intent).setup();
        return m_screen.get();
    }

    /**
     * Returns the view with the given id from the sheet registered under
     * ImpactBottomSheetDialog.TAG. It returns null when that fragment is absent, has no dialog, or
     * its dialog is not showing. The awaits rely on that null, so a dismissed sheet whose fragment
     * still lingers already counts as gone.
     */
    private static TextView sheetText(ContractDetailsActivity2 activity, int id) {
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ImpactBottomSheetDialog.TAG);
        return sheet == null || sheet.getDialog() == null || !sheet.getDialog().isShowing() ? null : sheet.getDialog().findViewById(id);
    }

    @Test
    public void stockShowsItsTradingButtonsAndOptionsPermissionRunsItsRequest() throws Exception {
        // A stock contract; the symbol that is checked below shows its record has arrived.
        ContractDetailsActivity2 activity = open("265598");
        // The record and the options button's visibility both arrive asynchronously, so the test
        // waits for both before it checks any button.
        await(() -> "AAPL".contentEquals(((TextView) activity.findViewById(R.id.cd_symbol)).getText())
                && activity.findViewById(R.id.btn_options) != null && activity.findViewById(R.id.btn_options).getVisibility() == View.VISIBLE);
        // For this stock, each of the four trading buttons must be shown.
        for (int id : new int[]{R.id.btn_buy, R.id.btn_sell, R.id.btn_swap, R.id.btn_options}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals("Swap", ((TextView) activity.findViewById(R.id.btn_swap)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_open_account).getVisibility());

        // Buy opens the order entry of the contract; swap opens the swap sheet.
        activity.findViewById(R.id.btn_buy).performClick();
        // getNextStartedActivity pops the oldest recorded intent, which is the one the buy click
        // started.
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderEditActivity.class.getName(), entry.getComponent().getClassName());
        // The conidex extra has the form conid@exchange. Splitting on "@" keeps only the conid, so
        // for example "265598@SMART" becomes "265598" and the exchange is left unchecked.
        assertEquals("265598", entry.getStringExtra(OrderEditFragment.EXTRA_CONIDEX).split("@")[0]);
        // The ' ' default makes a missing side extra fail the assertion instead of matching; 'B'
        // is the buy side.
        assertEquals('B', entry.getCharExtra(OrderEditFragment.EXTRA_SIDE, ' '));
        activity.findViewById(R.id.btn_swap).performClick();
        // The swap sheet is added through a fragment transaction that commits later, hence the
        // wait.
        await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SwapBottomSheetDialogFragment));
        // Every swap sheet is dismissed, so none is left covering the screen when the options
        // button is clicked.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SwapBottomSheetDialogFragment) {
                ((SwapBottomSheetDialogFragment) f).dismiss();
            }
        }
        // dismiss() also commits asynchronously, so the test waits until the fragment has actually
        // been removed.
        await(() -> activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SwapBottomSheetDialogFragment));

        // alice's account has no options permission: the server says it may be asked for.
        activity.findViewById(R.id.btn_options).performClick();
        // The first options click shows the permission sheet; its action button appearing means
        // the sheet is up.
        await(() -> sheetText(activity, R.id.sheet_button) != null);
        assertEquals("Trade options", sheetText(activity, R.id.sheet_title).getText().toString());
        // The sheet's button sends the request and closes the sheet, which the next await checks
        // through sheetText returning null.
        sheetText(activity, R.id.sheet_button).performClick();
        await(() -> sheetText(activity, R.id.sheet_title) == null);

        // Asked once, the request is pending.
        activity.findViewById(R.id.btn_options).performClick();
        // The second click shows the sheet with a different title, so the pending request is
        // remembered across clicks.
        await(() -> sheetText(activity, R.id.sheet_title) != null);
        assertEquals("Options request pending", sheetText(activity, R.id.sheet_title).getText().toString());
    }

    @Test
    public void optionBindsItsUnderlyingAndOffersNoOptionsOfItsOwn() throws Exception {
        ContractDetailsActivity2 activity = open("512002");
        // The first fragment of the screen is taken to be the details fragment; the cast fails if
        // it is anything else.
        ContractDetailsFragment fragment = (ContractDetailsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // For an option, optionsRecord resolves asynchronously to the underlying's record, which
        // is a stock.
        await(() -> fragment.optionsRecord() != null && "STK".equals(fragment.optionsRecord().secType()));
        // assertSame checks identity, so the fragment holds the very Record kept by AppContext for
        // the underlying's conid.
        assertSame(AppContext.instance().getRecord(new Conid("272093")), fragment.optionsRecord());
        // An option's options button would open its underlying's chain: it has none of its own.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_options).getVisibility());
        // Buy stays visible for the option even though its options button is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_buy).getVisibility());

    }

    @Test
    public void closeOnlyContractOfAShortPositionOffersTheBuyThatClosesIt() throws Exception {
        // BMW takes closing orders only, and alice is short 20.
        ContractDetailsActivity2 activity = open("14094");
        // the panel inflates its buttons anew once the record's type is known, so the button is looked up when checked
        await(() -> "\u2022Buy\u2022".contentEquals(((TextView) activity.findViewById(R.id.btn_buy)).getText()));
        // Looked up only after the await, because the panel replaces its buttons once the record's
        // type is known.
        TextView buy = activity.findViewById(R.id.btn_buy);
        // The close-only notice stays hidden because a closing order is still possible here.
        assertEquals(View.GONE, activity.findViewById(R.id.cd_close_only).getVisibility());
        buy.performClick();
        // The buy click starts the order entry on the buy side, which closes the short position.
        assertEquals('B', shadowOf(activity).getNextStartedActivity().getCharExtra(OrderEditFragment.EXTRA_SIDE, ' '));
    }
}
