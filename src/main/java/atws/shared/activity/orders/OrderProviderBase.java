/*
 * Abstract base for the screen side that an order delegate talks to. It keeps the owning
 * ActivityDelegate, given once in the constructor, and routes the session's account selection to
 * onAccountChanged. The subclasses supply everything else: building the entered order, showing
 * rules, quotes and previews in the views, enabling buttons, and opening dialogs and settings.
 * OrderEditDelegate calls checkButtons after its state changes, onRecordFieldChanged on quote
 * ticks and onOrderPreviewData after a successful preview, each on the UI thread.
 */
package atws.shared.activity.orders;

import android.view.ViewGroup;

import java.util.Collection;

import account.Account;
import account.AccountListener;
import account.FundsEnvelope;
import atws.activity.base.ActivityDelegate;
import control.Record;
import disclaimer.DisclaimerInfo;
import messages.InvalidDataException;
import orders.OrderLegs;
import orders.OrderPayload;
import preview.OrderPreviewResult;

/**
 * What an order delegate asks of the screen that shows the order: its entered order, its views'
 * updates and the user's answers. It hears the session's account changes.
 */
public abstract class OrderProviderBase<S extends OrderSubscription<?>> implements AccountListener {
    /**
     * Fixed at construction; owner() hands it to subclasses.
     */
    private final ActivityDelegate<?> m_owner;

    public OrderProviderBase(ActivityDelegate<?> owner) {
        m_owner = owner;
    }

    public ActivityDelegate<?> owner() {
        return m_owner;
    }

    /**
     * A session's account selection goes to the same onAccountChanged that subclasses implement,
     * so they handle it in one place.
     */
    @Override
    public void accountSelected(Account selectedAccount) {
        onAccountChanged(selectedAccount);
    }

    public abstract void onAccountChanged(Account acc);

    public abstract void resetOrderPreview();

    public abstract void requestOrderPreview();

    public abstract void cashQuantityAdShown(boolean shown);

    public abstract void sharesAdShown(boolean shown);

    public abstract void openTradingSettingsOnDecisionMakerPage();

    public abstract boolean cashQuantityAdShown();

    public abstract boolean sharesAdShown();

    public abstract void showPresetInfo();

    /**
     * Called from the delegate's refreshState after each change of its state or flags.
     */
    public abstract void checkButtons();

    public abstract void updateSnapshotButton();

    public abstract void updateMainOrderFromOrderData();

    public abstract Account getAccount();

    public abstract String getAccountNumber();

    public abstract boolean hasChildOrders();

    /**
     * The order the user entered; InvalidDataException says what of it can't be used.
     */
    public abstract OrderPayload createOrderRequest(boolean useAsIs) throws InvalidDataException;

    public abstract void invokeMidPriceHelpDialog();

    public abstract void setFundsOnHold(String msg, FundsEnvelope envelope);

    public abstract Collection<OrderLegs.Leg> getLegs();

    public abstract ViewGroup contentView();

    public abstract boolean allowOvernightTradingSwitch();

    public abstract void orderRequestFailed(String errorMsg);

    /**
     * For every quote update of its record, the delegate passes LAST_PRICE as the fieldId.
     */
    public abstract void onRecordFieldChanged(Record record, String fieldId);

    public abstract void syncPageConfigMenu();

    public abstract void openTradingSettingsActivity(boolean overnightTradingDiscl);

    public abstract void showFractionalSharesHelp();

    public abstract void updateFractionsAd();

    public abstract void setBuyingPowerAvailableFunds(AvailableFunds availableFunds);

    public abstract void setPricePanelVisibility(boolean visible);

    public abstract void showManualOrderTimeWarningDialog(Account acc);

    public abstract void onQuantityChanged(Double qty);

    public abstract void switchOvernightTrading(boolean enable);

    public abstract void requestClarification();

    /**
     * Reached only for an answer without an error, after the delegate has stored it as its
     * preview.
     */
    public abstract void onOrderPreviewData(OrderPreviewResult.Data data);

    public abstract void clearFailedOrderState();

    public abstract String getDataHolderMessage();

    public abstract void setMessageState(String errorMsg);

    public abstract void showMidPriceHelpDialog();

    public abstract void showHSBCOrderDisclaimer(DisclaimerInfo disclInfo);

    /**
     * Called by the delegate's resetOrder and resetEntryFields after the delegate has dropped its
     * own request.
     */
    public abstract void resetDataHolder();

    /**
     * Called by the delegate's resetOrderPreview once the delegate's preview is cleared.
     */
    public abstract void collapseOrderPreview();

    public abstract void onAccountsListChanged();

    public abstract void resetSliders();

    public abstract S getSubscription();
}
