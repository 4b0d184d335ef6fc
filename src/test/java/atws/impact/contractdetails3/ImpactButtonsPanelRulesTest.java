/*
 * Unit tests of ImpactButtonsPanelAdapter that run without a server session. Each test builds a
 * plain activity, inflates the buttons panel layout, and binds an adapter to a stub Host whose
 * Record is made from a small field map. The rules are read from button texts and visibilities,
 * from the info view, and from the sheet a click shows. The side that closes a position is wrapped
 * in bullet characters. The last test calls the options permission sheet directly, with no account
 * at all, to see which of its three callbacks runs.
 */
package atws.impact.contractdetails3;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import atws.app.R;
import control.Record;
import impactui.ButtonsPanelHost;
import impactui.ImpactBottomSheetDialog;
import permissions.OptionsPermissionsRequester;
import v3.ImpactButtonsPanelAdapter;

/**
 * The trading buttons' variants by the contract's state and the user's rights.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactButtonsPanelRulesTest {

    /**
     * A stub host that has no options record, no swap, and a permission requester that does
     * nothing. As a result, only the record and canTrade decide what the panel shows.
     */
    private static class Host implements ButtonsPanelHost {
        final FragmentActivity activity;
        final Record record;
        final boolean canTrade;

        Host(FragmentActivity activity, Record record, boolean canTrade) {
            this.activity = activity;
            this.record = record;
            this.canTrade = canTrade;
        }

        public FragmentActivity getActivity() { return activity; }
        public Record record() { return record; }
        public Record optionsRecord() { return null; }
        public boolean canTrade() { return canTrade; }
        public boolean isSwapAvailable() { return false; }
        public boolean isSwapEnabled() { return false; }
        public OptionsPermissionsRequester optionsPermissionsRequester() { return () -> { }; }
    }

    /**
     * The security type defaults to a future; the read-only future case depends on futures having
     * options.
     */
    private static Record record(String state, String position) {
        return record("FUT", state, position);
    }

    private static Record record(String secType, String state, String position) {
        Map<String, String> fields = new HashMap<>();
        fields.put("SYMBOL", "BMW");
        fields.put("SEC_TYPE", secType);
        fields.put("CONTRACT_STATE", state);
        // A null position leaves the field out entirely, so the record has no position at all
        // rather than a position of zero.
        if (position != null) {
            fields.put("POSITION", position);
        }
        return new Record(fields);
    }

    /**
     * Builds a fresh activity for each call, so the panels created within one test do not share
     * views.
     */
    private static ImpactButtonsPanelAdapter panel(Record record, boolean canTrade) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is applied before setup, so the panel layout's theme attributes resolve when
        // it is inflated.
        controller.get().setTheme(R.style.Tws_Legacy_Light);
        AppCompatActivity activity = controller.setup().get();
        LinearLayout panelView = new LinearLayout(activity);
        panelView.setOrientation(LinearLayout.VERTICAL);
        // The panel layout is inflated into a vertical LinearLayout, and init() then finds its
        // buttons and containers inside that view.
        activity.getLayoutInflater().inflate(R.layout.contract_details_3_buttons_panel, panelView, true);
        activity.setContentView(panelView);
        ImpactButtonsPanelAdapter adapter = new ImpactButtonsPanelAdapter(new Host(activity, record, canTrade));
        adapter.init(panelView);
        return adapter;
    }

    @Test
    public void closeOnlyContractOffersTheSellOfALongPositionAndNoOrdersWithoutOne() {
        // A long position of 100 on a close-only contract: only a sell can close it, so the sell
        // is the side marked with bullets.
        ImpactButtonsPanelAdapter longPosition = panel(record("closeOnly", "100"), true);
        assertEquals("\u2022Sell\u2022", longPosition.sellButton.getText().toString());
        assertEquals("Buy", longPosition.buyButton.getText().toString());

        // With no position nothing can be closed, so the close-only notice replaces every order
        // button.
        ImpactButtonsPanelAdapter none = panel(record("closeOnly", null), true);
        assertEquals(View.VISIBLE, none.closeOnlyView.getVisibility());
        assertEquals(View.GONE, none.buttonsContainer.getVisibility());
        assertEquals(View.GONE, none.buyButton.getVisibility());
        assertEquals(View.GONE, none.sellButton.getVisibility());
    }

    @Test
    public void contractThatNoLongerTradesShowsWhyAndUserWhoMayNotTradeSeesNoButtons() {
        ImpactButtonsPanelAdapter closed = panel(record("closed", null), true);
        // A closed contract still shows its sell button, and the click explains why no order can
        // be placed.
        closed.sellButton.performClick();
        // The sheet is added by a posted fragment transaction, so the main looper has to run
        // before the lookup can find it.
        ShadowLooper.idleMainLooper();
        // The adapter shows its sheet under the tag "ImpactButtonsPanelAdapter", not under
        // ImpactBottomSheetDialog.TAG.
        DialogFragment sheet = (DialogFragment) closed.host.getActivity().getSupportFragmentManager().findFragmentByTag("ImpactButtonsPanelAdapter");
        assertEquals("BMW no longer trades: orders can't be placed for it.",
                ((TextView) sheet.getDialog().findViewById(R.id.sheet_message)).getText().toString());

        // For a cash contract with canTrade false, the whole button container is hidden and an
        // explanation is shown instead.
        ImpactButtonsPanelAdapter readOnly = panel(record("CASH", "active", null), false);
        assertEquals(View.GONE, readOnly.buttonsContainer.getVisibility());
        assertEquals(View.VISIBLE, readOnly.infoView.getVisibility());
        assertEquals("Trading is not available for this account.", readOnly.infoView.getText().toString());

        // A future has options: they still show, alone.
        ImpactButtonsPanelAdapter readOnlyFuture = panel(record("active", null), false);
        assertEquals(View.GONE, readOnlyFuture.infoView.getVisibility());
        assertEquals(View.VISIBLE, readOnlyFuture.optionsButton.getVisibility());
        assertEquals(View.GONE, readOnlyFuture.buyButton.getVisibility());
    }

    @Test
    public void optionsPermissionWithoutAnAccountFallsBack() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicReference<String> ran = new AtomicReference<>();
        // InitParams takes three callbacks, for the request, the pending state and the fallback,
        // in that order. With no account, showOptionsPermissions runs the fallback before it
        // returns, which is why ran can be read right after the call.
        ImpactBottomSheetDialog.Companion.showOptionsPermissions(activity, new ImpactBottomSheetDialog.InitParams(
                () -> ran.set("request"), () -> ran.set("pending"), () -> ran.set("fallback")));
        assertEquals("fallback", ran.get());
    }
}
