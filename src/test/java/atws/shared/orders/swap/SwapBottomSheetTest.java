/*
 * Drives the swap sheet as a logged-in user on contract details: the sell side starts from the
 * position in the shown contract, either side can be repicked, and preview turns on only when both
 * sides load. The search round trip is played by hand: the screen's start for result is captured,
 * the search test's helper picks a contract, and its result is fed back to the screen. The second
 * test shows sides failing for a missing position, a security type rule and a server refusal.
 */
package atws.shared.orders.swap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.activity.selectcontract.ContractSearchTest;
import atws.app.R;
import atws.shared.orders.preview.OrderPreviewBottomSheetDialogFragment;
import com.connection.connect.ConnectionType;
import contractdetails.ContractDetailsData;
import contractparams.ContractDetailsBuilder;
import contracts.SearchSections;
import control.AppContext;
import login.Credentials;
import swap.SwapRecordData;
import swap.SwapSubscription;

/**
 * The swap sheet from contract details' swap button: it sells a position and buys another
 * contract, each side picked in the contract search, and previews the market day order.
 */
public class SwapBottomSheetTest extends SessionTestBase {
    /**
     * Set by openSwap; stays null if the test fails before the screen is built, which the teardown
     * checks.
     */
    private ActivityController<ContractDetailsActivity2> m_screen;

    @After
    public void closeScreen() throws Exception {
        if (m_screen != null) {
            // The sheet is dismissed and awaited before the activity is destroyed, so it leaves
            // the fragment manager while its host still lives.
            SwapBottomSheetDialogFragment sheet = find(m_screen.get(), SwapBottomSheetDialogFragment.class);
            if (sheet != null) {
                sheet.dismiss();
                await(() -> find(m_screen.get(), SwapBottomSheetDialogFragment.class) == null);
            }
            m_screen.pause().stop().destroy();
        }
    }

    private SwapBottomSheetDialogFragment openSwap(String conid) throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null && AppContext.instance().getAccountFeatures() != null);
        Intent intent = new Intent().putExtra("atws.contractdetails.data", new ContractDetailsData(new ContractDetailsBuilder(conid)));
        m_screen = Robolectric.buildActivity(ContractDetailsActivity2.class, intent).setup();
        ContractDetailsActivity2 activity = m_screen.get();
        // The swap button may appear only after the screen loads its data, so it must be shown,
        // not merely present, before the click.
        await(() -> activity.findViewById(R.id.btn_swap) != null && activity.findViewById(R.id.btn_swap).isShown());
        activity.findViewById(R.id.btn_swap).performClick();
        // Waits for the sheet's view as well, since every check reads through getView.
        await(() -> find(activity, SwapBottomSheetDialogFragment.class) != null && find(activity, SwapBottomSheetDialogFragment.class).getView() != null);
        return find(activity, SwapBottomSheetDialogFragment.class);
    }

    /**
     * Returns the first fragment of the type among the activity's own fragments, or null;
     * fragments nested in other fragments are not searched.
     */
    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Taps the side, and picks the first contract of the text in the search that it opens.
     */
    private void pick(SwapBottomSheetDialogFragment sheet, int side, String text) throws InterruptedException {
        sheet.getView().findViewById(side).performClick();
        // Robolectric records the search instead of running it; the recorded intent is handed to
        // the search test's helper.
        Intent search = shadowOf(m_screen.get()).getNextStartedActivityForResult().intent;
        Activity picked = ContractSearchTest.pick(search, text);
        // Replays the picked screen's result code and intent into the contract details screen as
        // its activity result, so the sheet sees the chosen contract.
        shadowOf(m_screen.get()).receiveResult(search, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
    }

    private static String text(SwapBottomSheetDialogFragment sheet, int id) {
        return ((TextView) sheet.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void swapSellsThePositionIntoTheTargetAndPreviewsAMarketDayOrder() throws Exception {
        // The sell side opens on the position in the shown contract, 40 MSFT.
        SwapBottomSheetDialogFragment sheet = openSwap("272093");
        await(() -> sheet.getSubscription().isPrimaryLoaded());
        assertTrue(text(sheet, R.id.swap_sell_order_view), text(sheet, R.id.swap_sell_order_view).startsWith("Sell 40 MSFT"));
        // Preview stays off while the buy side is empty.
        assertFalse(sheet.getView().findViewById(R.id.swap_preview_button).isEnabled());

        // The search picks both sides: AAPL to sell, MSFT to buy.
        pick(sheet, R.id.swap_sell_order_view, "AAPL");
        // The sell amount follows the newly picked position, 100 AAPL, and the title names it.
        await(() -> text(sheet, R.id.swap_sell_order_view).startsWith("Sell 100 AAPL"));
        assertEquals("Swap AAPL", text(sheet, R.id.swap_swap_title));
        pick(sheet, R.id.swap_buy_order_view, "MSFT");
        await(() -> sheet.getSubscription().isSecondaryLoaded());
        assertEquals("Swap AAPL into MSFT", text(sheet, R.id.swap_swap_title));
        assertTrue(text(sheet, R.id.swap_buy_order_view).startsWith("Buy MSFT"));
        // With both sides loaded, preview turns on.
        assertTrue(sheet.getView().findViewById(R.id.swap_preview_button).isEnabled());

        FragmentActivity activity = m_screen.get();
        sheet.getView().findViewById(R.id.swap_preview_button).performClick();
        // The preview sheet can appear before the server answers, so the wait also needs preview()
        // filled.
        await(() -> find(activity, OrderPreviewBottomSheetDialogFragment.class) != null
                && find(activity, OrderPreviewBottomSheetDialogFragment.class).preview() != null);
        OrderPreviewBottomSheetDialogFragment preview = find(activity, OrderPreviewBottomSheetDialogFragment.class);
        assertNull(preview.preview().error());
        assertNotNull(preview.preview().commission());
        String shown = ((TextView) preview.getView().findViewById(R.id.swap_preview_text)).getText().toString();
        // The text leads with the sell side and the amount the preview reports.
        assertTrue(shown, shown.startsWith("Sell 100 AAPL: amount " + preview.preview().amount()));
    }

    @Test
    public void aSideWithoutPositionOrOfAnotherSecTypeIsRefused() throws Exception {
        // alice holds no TSLA: the sold side fails.
        SwapBottomSheetDialogFragment sheet = openSwap("300101");
        // A failed side keeps its message on its controller, while the sheet shows its own line
        // naming the contract.
        await(() -> sheet.getSubscription().isPrimaryFailed());
        assertEquals("You hold no position to swap.", sheet.getSubscription().getPrimaryController().getError());
        assertEquals("Contract 300101 can't be swapped.", text(sheet, R.id.swap_sell_order_view));
        pick(sheet, R.id.swap_buy_order_view, "MSFT");
        await(() -> sheet.getSubscription().isSecondaryLoaded());
        // A loaded buy side alone is not enough: preview needs the sell side too.
        assertFalse(sheet.getView().findViewById(R.id.swap_preview_button).isEnabled());

        // A stock swap buys only stocks; another swap only what can be swapped.
        SwapSubscription subscription = sheet.getSubscription();
        SwapContractController target = subscription.getSecondaryController();
        SwapRecordData option = new SwapRecordData();
        option.secType = SearchSections.OPTION;
        // While the field is stock, an option is refused with the stock rule, and the side's own
        // loaded contract passes.
        assertEquals("A stock can only be swapped into another stock.", target.validateRecordData(option, target.orderRules()));
        assertNull(target.validateRecordData(target.getRecordData(), target.orderRules()));
        // Once the field is a fund the stock rule no longer applies, so an option gets the general
        // refusal instead.
        subscription.setSecTypeField(SearchSections.FUND);
        assertEquals("This security type can't be swapped.", target.validateRecordData(option, target.orderRules()));
        assertNull(target.validateRecordData(target.getRecordData(), target.orderRules()));

        // The server's refusal of a side's rules fails it too.
        pick(sheet, R.id.swap_buy_order_view, "Put");
        await(() -> sheet.getSubscription().isSecondaryFailed());
        assertEquals("Unknown instrument: 512002", sheet.getSubscription().getSecondaryController().getError());
    }
}
