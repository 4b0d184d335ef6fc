/*
 * Builds the contract-details trading panel of buy, sell, swap, options and open-account buttons
 * for the Impact look. initViews loads the tints, wires the open-account button and inflates one
 * of two button layouts, chosen by shouldUseNewLayout. updateButtons re-inflates when that choice
 * has changed, then sets visibility, enabled state and click listeners from the host's trade
 * permission, the record and its position. For close-only positions, the button on the closing
 * side becomes a close action with styled text. Every inflation reassigns the button fields, so
 * the other methods depend on initViews having run first.
 */
package v3;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import atws.activity.contractdetails.BaseButtonsPanelAdapter;
import atws.activity.contractdetails.BaseTradingRestrictedBottomSheetDialog;
import atws.activity.contractdetails.ContractDetailsUtil;
import atws.app.R;
import atws.impact.contractdetails3.components.ImpactTradingRestrictedBottomSheetDialog;
import atws.impact.dialogs.openaccount.ImpactNonClientOpenAccountBottomSheetDialog;
import atws.shared.util.AccountUtil;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.OptionsUtil;

import com.google.android.material.button.MaterialButton;

import control.AppFeatures;
import control.Record;

import contracts.SearchSections;

import impactui.ButtonsPanelHost;

import java.util.List;

import resources.StringResources;

import portfolio.PositionUtil;

public class ImpactButtonsPanelAdapter extends BaseButtonsPanelAdapter<ButtonsPanelHost, MaterialButton> {

    public ViewGroup buttonsContainer;
    public MaterialButton swapButton;
    public MaterialButton optionsButton;
    public View openAccountButton;
    /**
     * Layout choice made at the last inflation; updateButtons compares it with the current choice
     * to decide whether to re-inflate.
     */
    public boolean newLayout;
    /**
     * Tints read in initViews: enabledTint is the text colour of a close-only button, and
     * disabledTint is its background when no inactive icon is used.
     */
    public ColorStateList enabledTint;
    public ColorStateList disabledTint;

    /**
     * Raises text by a third of the ascent; ascent is negative, so an ascent of -30 px shifts the
     * baseline by -10 px, which is upward.
     */
    public static class SuperscriptTextSpan extends SuperscriptSpan {

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.baselineShift += (int) (textPaint.ascent() / 3);
        }

        @Override
        public void updateMeasureState(TextPaint textPaint) {
            textPaint.baselineShift += (int) (textPaint.ascent() / 3);
        }
    }

    public ImpactButtonsPanelAdapter(ButtonsPanelHost a) {
        super(a);
    }

    @Override
    public void initViews() {
        // Tints and the container must be set before inflateButtons, which fills the container and
        // assigns the button fields.
        enabledTint = ContextCompat.getColorStateList(host.getActivity(), R.color.impact_fg_basic_selector);
        disabledTint = BaseUIUtil.getThemeColorStateList(host.getActivity(), R.attr.impact_fg_disabled);
        openAccountButton = panelView.findViewById(R.id.btn_open_account);
        openAccountButton.setOnClickListener(view -> openAccount(view));
        buttonsContainer = panelView.findViewById(R.id.order_buttons_container);
        inflateButtons();
        setupExtraViews();
    }

    @Override
    public void resetButtons() {
        super.resetButtons();
        // After the base reset, the container and the swap and options buttons are hidden as well.
        buttonsContainer.setVisibility(View.GONE);
        swapButton.setVisibility(View.GONE);
        optionsButton.setVisibility(View.GONE);
    }

    @Override
    public void hideButtons() {
        buttonsContainer.setVisibility(View.GONE);
        swapButton.setVisibility(View.GONE);
        optionsButton.setVisibility(View.GONE);
    }

    @Override
    public void arrangeViews() {
        // Views are detached first so each can be re-added in a fixed top-to-bottom order; adding
        // a view that still has a parent would throw.
        panelView.removeAllViews();
        panelView.addView(closeOnlyView);
        panelView.addView(buttonsContainer);
        panelView.addView(infoView);
        panelView.addView(extraView);
        panelView.addView(openAccountButton);
        panelView.addView(footerView);
    }

    @Override
    public BaseTradingRestrictedBottomSheetDialog createRestrictedDialog(CharSequence message) {
        return ImpactTradingRestrictedBottomSheetDialog.newInstance(message);
    }

    @Override
    public void setupExtraViews() {
        super.setupExtraViews();
        // The fund-account message is always hidden in this panel.
        View fundAccountMessage = panelView.findViewById(R.id.fund_account_message);

        BaseUIUtil.setVisible(fundAccountMessage, false);
    }

    @Override
    public List<View> getViews() {
        // The extra buttons are appended to the list returned by the base class.
        List<View> visuals = super.getViews();
        visuals.add(swapButton);
        visuals.add(optionsButton);
        visuals.add(openAccountButton);
        return visuals;
    }

    public final void inflateOldButtons() {
        buttonsContainer.removeAllViews();
        // Inflated with panelView for layout params but not attached there; it is added to the
        // container instead.
        View old_buttons = LayoutInflater.from(buttonsContainer.getContext()).inflate(R.layout.contract_details_3_trading_buttons_old, panelView, false);
        buttonsContainer.addView(old_buttons);
        buttonsContainer.requestLayout();

        buyButton = panelView.findViewById(R.id.btn_buy);
        sellButton = panelView.findViewById(R.id.btn_sell);

        // In the old layout, swap and options are stubs, so each inflation replaces the stub with
        // the button; global-trader builds inflate them through a themed context.
        ViewStub swap = panelView.findViewById(R.id.btn_swap);
        if (AppFeatures.isGlobalTrader()) {
            swap.setLayoutInflater(LayoutInflater.from(new ContextThemeWrapper(swap.getContext(), R.style.ThemeOverlay_GlobalTrader_SwapButton)));
        }
        swapButton = (MaterialButton) swap.inflate();

        ViewStub options = panelView.findViewById(R.id.btn_options);
        if (AppFeatures.isGlobalTrader()) {
            options.setLayoutInflater(LayoutInflater.from(new ContextThemeWrapper(options.getContext(), R.style.ThemeOverlay_GlobalTrader_SwapButton)));
        }
        optionsButton = (MaterialButton) options.inflate();

        setButtonTexts();
    }

    public final void inflateNewButtons() {
        buttonsContainer.removeAllViews();
        // HSBC builds use their own button layout; all others use the Impact layout.
        int layout_id = AppFeatures.isHsbc() ? R.layout.hsbc_trading_buttons : R.layout.impact_trading_buttons;
        View newButtons = LayoutInflater.from(buttonsContainer.getContext()).inflate(layout_id, panelView, false);
        buttonsContainer.addView(newButtons);
        buttonsContainer.requestLayout();

        buyButton = panelView.findViewById(R.id.btn_buy);
        sellButton = panelView.findViewById(R.id.btn_sell);

        swapButton = panelView.findViewById(R.id.btn_swap);
        BaseUIUtil.setVisible(swapButton, host.isSwapAvailable());

        // A label from the layout that still contains a space after trimming may wrap onto two
        // lines.
        if (swapButton.getText().toString().trim().contains(" ")) {
            swapButton.setMaxLines(2);
        }
        optionsButton = panelView.findViewById(R.id.btn_options);
        BaseUIUtil.setVisible(optionsButton, isOptionsVisible());

        setButtonTexts();

        // HSBC uses inverse icons; other builds use the Impact icons, and global-trader builds
        // also turn the sell text red and use a separate sell icon.
        if (AppFeatures.isHsbc()) {
            setButtonIcon(buyButton, R.drawable.ic_impact_order_buy_inverse);
            setButtonIcon(sellButton, R.drawable.ic_impact_order_sell_inverse);
            setButtonIcon(swapButton, R.drawable.ic_impact_order_buy_sell);
            setButtonIcon(optionsButton, R.drawable.ic_impact_order_options);
        } else {
            setButtonIcon(buyButton, R.drawable.btn_impact_order_buy);
            if (AppFeatures.isGlobalTrader()) {
                MaterialButton sellBtn = (MaterialButton) sellButton;
                sellBtn.setTextColor(AppCompatResources.getColorStateList(sellBtn.getContext(), R.color.impact_red_selector));
                setButtonIcon(sellButton, R.drawable.btn_impact_order_sell_gt);
            } else {
                setButtonIcon(sellButton, R.drawable.btn_impact_order_sell);
            }
            setButtonIcon(swapButton, R.drawable.btn_impact_order_swap);
            setButtonIcon(optionsButton, R.drawable.btn_impact_order_options);
        }
    }

    public final void inflateButtons() {
        newLayout = shouldUseNewLayout();
        if (newLayout) {
            inflateNewButtons();
        } else {
            inflateOldButtons();
        }
    }

    public final void setButtonIcon(MaterialButton button, int resId) {
        button.setIconResource(resId);
    }

    public final void setButtonTexts() {
        buyButton.setText(R.string.BUY);
        sellButton.setText(R.string.SELL);
        swapButton.setText(R.string.IMPACT_SWAP);
        optionsButton.setText(R.string.IMPACT_OPTIONS);
    }

    @Override
    public void updateButtons() {
        // Re-inflates before the base update, so the base logic works on the buttons of the
        // current layout.
        if (newLayout != shouldUseNewLayout()) {
            inflateButtons();
        }
        super.updateButtons();

        boolean showOptions = isOptionsVisible();

        // Three outcomes: trading allowed; trading not allowed but options visible, which shows
        // only the options button; or neither, where only the base update applies.
        if (host.canTrade()) {
            buttonsContainer.setVisibility(View.VISIBLE);
            Record record = host.record();
            if (ContractDetailsUtil.isTradable(record)) {
                if (host.isSwapAvailable()) {
                    swapButton.setVisibility(View.VISIBLE);
                    boolean swapEnabled = host.isSwapEnabled();
                    swapButton.setEnabled(swapEnabled);
                    if (swapEnabled) {
                        // The order listener is attached only when swap is enabled.
                        swapButton.setOnClickListener(orderClickListener);
                    }
                } else {
                    swapButton.setVisibility(View.GONE);
                }
                optionsButton.setVisibility(showOptions ? View.VISIBLE : View.GONE);
                optionsButton.setOnClickListener(orderClickListener);

                if (record.getPosition() != null) {
                    if (PositionUtil.isCloseOnly(record)) {
                        // Closing a long position means selling, so the sell button becomes the
                        // close action; otherwise the buy button does.
                        boolean isSell = PositionUtil.isLongPosition(record);
                        // With a four-character label the text is six characters long: the last
                        // bullet (index 5..6) is raised, bold and in the negative colour, and the
                        // first (0..1) is transparent, so it takes space without showing.
                        String optionText = "\u2022" + StringResources.getString(isSell ? R.string.SELL : R.string.BUY) + "\u2022";
                        Spannable sp = new SpannableString(optionText);
                        sp.setSpan(new SuperscriptTextSpan(), sp.length() - 1, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new ForegroundColorSpan(BaseUIUtil.getThemeColor(buyButton, R.attr.impact_negative)), sp.length() - 1, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new StyleSpan(Typeface.BOLD), sp.length() - 1, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        MaterialButton activeBtn = (MaterialButton) (isSell ? sellButton : buyButton);
                        // The Impact new layout swaps in an inactive icon; HSBC and the old layout
                        // tint the background as disabled instead.
                        if (!AppFeatures.isHsbc() && newLayout) {
                            setButtonIcon(activeBtn, isSell ? R.drawable.btn_impact_order_sell_inactive : R.drawable.btn_impact_order_buy_inactive);
                        } else {
                            ViewCompat.setBackgroundTintList(activeBtn, disabledTint);
                        }
                        // A click on this button now goes to the close listener rather than the
                        // order listener.
                        activeBtn.setOnClickListener(closeClickListener);
                        activeBtn.setText(sp);
                        activeBtn.setTextColor(enabledTint);
                        closeOnlyView.setVisibility(View.GONE);
                    } else {
                        // For a position that is not close-only, the close-only view is shown and
                        // the trading buttons are hidden.
                        closeOnlyView.setVisibility(View.VISIBLE);
                        buttonsContainer.setVisibility(View.GONE);
                        buyButton.setVisibility(View.GONE);
                        sellButton.setVisibility(View.GONE);
                        optionsButton.setVisibility(View.GONE);
                    }
                } else {
                    closeOnlyView.setVisibility(View.GONE);
                }
            }
        } else if (showOptions) {
            // Without trade permission but with options available, the panel shows only the
            // options button, and the info view is hidden.
            infoView.setVisibility(View.GONE);
            buttonsContainer.setVisibility(View.VISIBLE);
            swapButton.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            sellButton.setVisibility(View.GONE);
            optionsButton.setVisibility(View.VISIBLE);
            optionsButton.setOnClickListener(orderClickListener);
        }
    }

    @Override
    public boolean isOpenAccountMode() {
        // HSBC builds are always in open-account mode; other builds are only for non-clients.
        return AccountUtil.isNonClient() || AppFeatures.isHsbc();
    }

    private void openAccount(View view) {
        ImpactNonClientOpenAccountBottomSheetDialog.newInstance().show(host.getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public String getTag() {
        return "ImpactButtonsPanelAdapter";
    }

    public final boolean shouldUseNewLayout() {
        // The new layout needs a tradable record and trade permission, plus either HSBC or both
        // options and swap available; for example, options without swap on a non-HSBC build gives
        // the old layout.
        return ContractDetailsUtil.isTradable(host.record()) && host.canTrade() && (isOptionsVisible() && host.isSwapAvailable() || AppFeatures.isHsbc());
    }

    public final boolean isOptionsVisible() {
        Record curRecord = host.record();
        Record optionsRecord = host.optionsRecord();
        // Needs the options feature. Without a separate options record, the current record must
        // have options; with one, that record must have options and the current record must not
        // itself be an option.
        return AppFeatures.isOptionsEnabled() && (optionsRecord == null ? OptionsUtil.hasOptions(curRecord) : (OptionsUtil.hasOptions(optionsRecord) && !SearchSections.fromSecType(curRecord.secType()).isOption()));
    }
}
