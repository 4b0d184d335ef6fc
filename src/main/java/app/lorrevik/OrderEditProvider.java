/*
 * Adapts an order edit fragment to the order provider interface used by the shared order-entry
 * code. Nearly every call goes straight to the fragment; the rest first look up the fragment's
 * subscription, data holder or legs and fall back to a null result, a no-op or a logged warning
 * when those are absent. Order preview data is posted to the UI thread and delivered only while
 * the fragment still has an activity.
 */
package app.lorrevik;

import account.Account;
import account.FundsEnvelope;

import android.view.ViewGroup;

import atws.activity.orders.OrderEditFragment;
import atws.shared.activity.orders.AvailableFunds;
import atws.shared.activity.orders.OrderEntryDataHolder;
import atws.shared.activity.orders.OrderProviderBase;
import atws.shared.app.BaseTwsPlatform;

import control.Record;

import disclaimer.DisclaimerInfo;

import java.util.Collection;

import messages.InvalidDataException;

import orders.OrderLegs;
import orders.OrderPayload;

import preview.OrderPreviewResult;

import utils.AppLogger;

public class OrderEditProvider extends OrderProviderBase<OrderEditSubscription> {

    /**
     * Target of every forwarded call, fixed for this provider's lifetime, so a different fragment
     * needs a new provider, which OrderEditSubscription.attachProvider builds.
     */
    public final OrderEditFragment fragment;

    public OrderEditProvider( OrderEditFragment fragment_ ) {
        super( fragment_ );
        fragment = fragment_;
    }

    /**
     * Notifies the subscription only if the fragment has one, but refreshes the buttons in either
     * case.
     */
    @Override public void onAccountChanged( Account acc_ ) {
        OrderEditSubscription subscription = fragment.getSubscription();
        if( subscription != null ) {
            subscription.onAccountChanged( acc_ );
        }
        fragment.checkButtons();
    }

    /**
     * Runs on the UI thread after onOrderPreviewData posts it; preview data for a fragment whose
     * activity is gone is logged and dropped.
     */
    private void deliverOrderPreview( OrderPreviewResult.Data data_ ) {
        if( fragment.getActivityIfSafe() != null ) {
            fragment.onOrderPreviewData( data_ );
        } else {
            AppLogger.warn( "OrderPreviewData ignored: activity already destroyed: " + fragment );
        }
    }

    /**
     * Uses locateSubscription rather than getSubscription, and a missing subscription only logs a
     * warning.
     */
    @Override public void resetOrderPreview() {
        OrderEditSubscription subscription = fragment.locateSubscription();
        if( subscription != null ) {
            subscription.resetOrderPreview();
        } else {
            AppLogger.warn( "OrderEditProvider: failed to reset Order Preview data since no order subscription available." );
        }
    }

    @Override public void requestOrderPreview() {
        OrderEditSubscription subscription = fragment.locateSubscription();
        if( subscription != null ) {
            subscription.requestOrderPreview();
        } else {
            AppLogger.warn( "OrderEditProvider: failed to request Order Preview since no order subscription available." );
        }

    }

    @Override
    public void cashQuantityAdShown( boolean cashQuantityAdShown_ ) {
        fragment.cashQuantityAdShown( cashQuantityAdShown_ );
    }

    @Override
    public void sharesAdShown( boolean sharesAdShown_ ) {
        fragment.sharesAdShown( sharesAdShown_ );
    }

    @Override
    public void openTradingSettingsOnDecisionMakerPage() {
        fragment.openTradingSettingsOnDecisionMakerPage();
    }

    @Override
    public boolean cashQuantityAdShown() {
        return fragment.cashQuantityAdShown();
    }

    @Override
    public boolean sharesAdShown() {
        return fragment.sharesAdShown();
    }

    @Override
    public void showPresetInfo() {
        fragment.showPresetInfo();
    }

    @Override
    public void checkButtons() {
        fragment.checkButtons();
    }

    @Override
    public void updateSnapshotButton() {
        fragment.updateSnapshotButton();
    }

    @Override
    public void updateMainOrderFromOrderData() {
        fragment.updateMainOrderFromOrderData();
    }

    @Override
    public Account getAccount() {
        OrderEntryDataHolder dh = fragment.dataHolder();
        return dh != null ? dh.getAccount() : null;

    }

    /**
     * Unlike getAccount there is no null check here, so the fragment must already have a
     * subscription.
     */
    @Override
    public String getAccountNumber() {
        return fragment.getSubscription().getAccountNumber();
    }

    @Override
    public boolean hasChildOrders() {
        return fragment.hasChildOrders();
    }

    @Override
    public OrderPayload createOrderRequest( boolean useAsIs_ ) throws InvalidDataException {
        return fragment.createOrderRequest( useAsIs_ );
    }

    @Override
    public void invokeMidPriceHelpDialog() {
        fragment.invokeMidPriceHelpDialog();
    }

    @Override
    public void setFundsOnHold( String msg_, FundsEnvelope envelope_ ) {
        fragment.setFundsOnHold( msg_, envelope_ );
    }

    /**
     * getOrCreateSubscription means that asking for the legs can create the fragment's
     * subscription.
     */
    @Override
    public Collection< OrderLegs.Leg > getLegs() {
        return fragment.getOrCreateSubscription().getLegs();
    }

    /**
     * This provider supplies no content view.
     */
    @Override
    public ViewGroup contentView() {
        return null;
    }

    @Override
    public boolean allowOvernightTradingSwitch() {
        return fragment.allowOvernightTradingSwitch();
    }

    /**
     * The failure message is not used by this provider.
     */
    @Override
    public void orderRequestFailed( String errorMsg_ ) {

    }

    /**
     * Field changes go to the subscription's status refresh, creating the subscription if the
     * fragment has none yet.
     */
    @Override
    public void onRecordFieldChanged( Record record_, String fieldId_ ) {
        fragment.getOrCreateSubscription().refreshStatus( record_, fieldId_ );
    }

    @Override
    public void syncPageConfigMenu() {
        fragment.syncPageConfigMenu();
    }

    @Override
    public void openTradingSettingsActivity( boolean overnightTradingDiscl_ ) {
        fragment.openTradingSettingsActivity( overnightTradingDiscl_ );
    }

    @Override
    public void showFractionalSharesHelp() {
        fragment.showFractionalSharesHelpDialog();
    }

    @Override
    public void updateFractionsAd() {
        fragment.updateFractionsAd();
    }

    @Override
    public void setBuyingPowerAvailableFunds( AvailableFunds availableFunds_ ) {
        fragment.setBuyingPowerAvailableFunds( availableFunds_ );
    }

    @Override
    public void setPricePanelVisibility(boolean visible_) {
        fragment.setPricePanelVisibility(visible_);
    }

    @Override
    public void showManualOrderTimeWarningDialog(Account acc_) {
        fragment.showManualOrderTimeWarningDialog(acc_);
    }

    @Override
    public void onQuantityChanged(Double qty_) {
        fragment.onQuantityChanged(qty_);
    }

    @Override
    public void switchOvernightTrading(boolean enable_) {
        fragment.switchOvernightTrading(enable_);
    }

    @Override
    public void requestClarification() {
        fragment.requestClarification();
    }

    /**
     * The activity check happens when the posted task runs on the UI thread, not when the data is
     * received.
     */
    @Override
    public void onOrderPreviewData(final OrderPreviewResult.Data data_) {
        BaseTwsPlatform.runOnUiThread( () -> deliverOrderPreview( data_ ) );
    }

    @Override
    public void clearFailedOrderState() {
        fragment.clearFailedOrderState();
    }

    @Override
    public String getDataHolderMessage() {
        OrderEntryDataHolder dh = fragment.dataHolder();
        return dh != null ? dh.getMessage() : null;
    }

    @Override
    public void setMessageState(String errorMsg_) {
        fragment.setMessageState(errorMsg_);
    }

    @Override
    public void showMidPriceHelpDialog() {
        fragment.showMidPriceHelpDialog();
    }

    /**
     * No disclaimer is shown by this provider.
     */
    @Override
    public void showHSBCOrderDisclaimer(DisclaimerInfo disclInfo_) {

    }

    /**
     * Resets only when the fragment has a data holder; otherwise nothing happens.
     */
    @Override
    public void resetDataHolder() {
        OrderEntryDataHolder dh = fragment.dataHolder();
        if( dh != null ) {
            dh.reset();
        }
    }

    @Override
    public void collapseOrderPreview() {
        fragment.collapseOrderPreview();
    }

    @Override
    public void onAccountsListChanged() {
        fragment.onAccountsListChanged();
    }

    @Override
    public void resetSliders() {
        fragment.resetSliders();
    }

    @Override
    public OrderEditSubscription getSubscription() {
        return fragment.getSubscription();
    }

}
