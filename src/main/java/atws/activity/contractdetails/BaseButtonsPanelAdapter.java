package atws.activity.contractdetails;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import activity.ActivityTracker;
import atws.activity.orders.OrderEditFragment;
import atws.app.R;
import atws.shared.activity.base.RoRwSwitchLogic;
import atws.shared.ui.component.Toasts;
import atws.shared.util.BaseUIUtil;

import control.AccountFeatures;
import control.AppContext;
import control.Record;

import impactui.ButtonsPanelHost;

import options.OptionChainParams;

import portfolio.PositionUtil;

import resources.StringResources;

/**
 * The trading buttons of a contract's details: buy and sell open the order entry, where the app has
 * it; a contract that no longer trades shows why instead. init binds the panel's views; a subclass
 * makes the buttons (initViews), orders the views (arrangeViews) and shows those that apply
 * (updateButtons).
 */
public abstract class BaseButtonsPanelAdapter<H extends ButtonsPanelHost, B extends View> {

    public final H host;
    public ViewGroup panelView;
    public View closeOnlyView;
    public TextView infoView;
    public View extraView;
    public View footerView;
    public B buyButton;
    public B sellButton;

    /**
     * Buy, sell, options and swap.
     */
    public final View.OnClickListener orderClickListener = this::onOrderClick;

    /**
     * The closing side of a position in a contract that takes closing orders only.
     */
    public final View.OnClickListener closeClickListener = this::onCloseClick;

    public BaseButtonsPanelAdapter(H host) {
        this.host = host;
    }

    /**
     * Binds the panel's views, then shows the buttons that apply.
     */
    public void init(ViewGroup panel) {
        panelView = panel;
        closeOnlyView = panel.findViewById(R.id.cd_close_only);
        infoView = panel.findViewById(R.id.cd_trading_info);
        extraView = panel.findViewById(R.id.cd_trading_extra);
        footerView = panel.findViewById(R.id.cd_trading_footer);
        initViews();
        arrangeViews();
        updateButtons();
    }

    public abstract void initViews();

    public abstract void arrangeViews();

    public abstract BaseTradingRestrictedBottomSheetDialog createRestrictedDialog(CharSequence message);

    public abstract boolean isOpenAccountMode();

    public abstract String getTag();

    public void setupExtraViews() {
        BaseUIUtil.setVisible(extraView, true);
    }

    /**
     * Buy and sell show and act, and the messages hide.
     */
    public void resetButtons() {
        for (B button : buttons()) {
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
            button.setOnClickListener(orderClickListener);
        }
        closeOnlyView.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
    }

    public void hideButtons() {
        for (B button : buttons()) {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * The panel's views that show or hide with the record.
     */
    public List<View> getViews() {
        List<View> views = new ArrayList<>();
        views.add(buyButton);
        views.add(sellButton);
        views.add(closeOnlyView);
        views.add(infoView);
        return views;
    }

    /**
     * A user without a client account sees the open-account button only; one who may not trade,
     * why not.
     */
    public void updateButtons() {
        resetButtons();
        boolean openAccount = isOpenAccountMode();
        BaseUIUtil.setVisible(panelView.findViewById(R.id.btn_open_account), openAccount);
        if (openAccount || !host.canTrade()) {
            hideButtons();
            infoView.setText(openAccount ? R.string.IMPACT_OPEN_ACCOUNT_MESSAGE : R.string.IMPACT_TRADING_NOT_ALLOWED);
            infoView.setVisibility(View.VISIBLE);
        }
    }

    private List<B> buttons() {
        List<B> buttons = new ArrayList<>();
        if (buyButton != null) {
            buttons.add(buyButton);
        }
        if (sellButton != null) {
            buttons.add(sellButton);
        }
        return buttons;
    }

    private void onCloseClick(View view) {
        openOrderEntry(PositionUtil.isLongPosition(host.record()) ? 'S' : 'B');
    }

    private void onOrderClick(View view) {
        FragmentActivity activity = host.getActivity();
        if (activity == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btn_options) {
            openOptions(activity);
        } else if (id == R.id.btn_swap) {
            // The swap sheet sells the contract shown: its position goes into another.
            if (host.record() != null) {
                atws.shared.orders.swap.SwapBottomSheetDialogFragment.show(host.record(), activity.getSupportFragmentManager());
            }
        } else if (!ContractDetailsUtil.isTradable(host.record())) {
            String symbol = host.record() == null ? "" : host.record().symbol();
            createRestrictedDialog(StringResources.getString(R.string.IMPACT_TRADING_RESTRICTED_MESSAGE, symbol))
                    .show(activity.getSupportFragmentManager(), getTag());
        } else if (id == R.id.btn_buy || id == R.id.btn_sell) {
            openOrderEntry(id == R.id.btn_buy ? 'B' : 'S');
        }
    }

    /**
     * The order entry of the contract on the side, where the app has it; else the unavailable
     * answer.
     */
    public void openOrderEntry(char side) {
        FragmentActivity activity = host.getActivity();
        Record record = host.record();
        if (activity == null || record == null) {
            return;
        }
        Class<? extends Activity> screen = ActivityTracker.getActivityClasses().orderEntryActivity();
        if (screen == null) {
            Toasts.showNotAvailable(activity, R.string.ORDER_ENTRY);
        } else {
            // A read-only session asks for the full login first, and the order entry opens after it.
            RoRwSwitchLogic.startOrCallback(activity, context -> context.startActivity(new Intent(context, screen)
                    .putExtra(OrderEditFragment.EXTRA_CONIDEX, record.conidExch()).putExtra(OrderEditFragment.EXTRA_SIDE, side)));
        }
    }

    /**
     * An account without the options permission asks for it; else the option chain of the options
     * record opens, where the app has it.
     */
    private void openOptions(FragmentActivity activity) {
        AccountFeatures features = AppContext.instance().getAccountFeatures();
        if (features == null || features.isOptionsPermissionNeeded()) {
            host.optionsPermissionsRequester().requestOptionsPermissionsWithAccountSelectionIfNeeded();
            return;
        }
        Record record = host.optionsRecord() != null ? host.optionsRecord() : host.record();
        Intent intent = ActivityTracker.getOptionsIntents().createOptionChainIntent(activity, new OptionChainParams(record.conid(), false));
        if (intent == null) {
            Toasts.showNotAvailable(activity, R.string.IMPACT_OPTIONS);
        } else {
            activity.startActivity(intent);
        }
    }
}
