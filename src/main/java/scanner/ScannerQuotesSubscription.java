/*
 * Links a ScannerResults to the scanner activity's quote table. Subscribing starts the results and
 * then the base subscription; unsubscribing runs in the opposite order. Binding or unbinding the
 * activity binds or unbinds its table. Request failures are logged and passed to the bound
 * activity, and a resubscribe notifies the activity as well. The table model is a QuoteTableModel
 * over this subscription.
 */
package scanner;

import atws.activity.scanners.ScannerActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.BaseTableModel;
import atws.shared.activity.base.BaseTableSubscription;
import atws.shared.activity.base.QuoteTableModel;

import contract.Conid;

import java.util.Arrays;

import quote.QuoteData;

import scannercore.ScannerQuotesProvider;
import scannercore.ScannerResults;

import app.attrs.SubscriptionRegistrar;

import utils.AppLogger;

public class ScannerQuotesSubscription extends BaseTableSubscription<ScannerActivity, Conid, QuoteData> implements ScannerQuotesProvider {
  public ScannerResults quotes;

  public ScannerQuotesSubscription(ScannerResults quotes, BaseSubscription.SubscriptionContext subscriptionContext) {
    super(subscriptionContext);
    this.quotes = quotes;
    SubscriptionRegistrar.register(this);
  }

  @Override
  public QuoteTableModel<ScannerActivity> tableModel() {
    return (QuoteTableModel) currentTableModel();
  }

  @Override
  public BaseTableModel<ScannerActivity, Conid, QuoteData> createTableModel() {
    return new QuoteTableModel<>(this);
  }

  @Override
  public void onSubscribe() {
    // Results subscribe before the base class; onUnsubscribe reverses this, stopping the base
    // before the results.
    this.quotes.subscribe();
    super.onSubscribe();
    SubscriptionRegistrar.register(this);
    AppLogger.log("Scanner quotes subscribed", true);
  }

  @Override
  public void onUnsubscribe() {
    super.onUnsubscribe();
    this.quotes.unsubscribe();
    AppLogger.log("Scanner quotes unsubscribed", true);
  }

  @Override
  public void onActivityDestroyed(ScannerActivity scannerActivity) {
    super.onActivityDestroyed(scannerActivity);
    // Only this path checks quotes for null; onSubscribe and onUnsubscribe dereference it
    // directly.
    if (this.quotes != null) {
      this.quotes.unsubscribe();
    }
  }

  @Override
  public void onActivityUnbound(ScannerActivity scannerActivity) {
    // The table is unbound before the base unbind, matching onActivityBound, which binds the table
    // before the base bind.
    scannerActivity.unbindTable();
    super.onActivityUnbound(scannerActivity);
  }

  @Override
  public void onActivityBound(ScannerActivity scannerActivity) {
    scannerActivity.bindTable();
    super.onActivityBound(scannerActivity);
  }

  @Override
  public void onResubscribe() {
    super.onResubscribe();
    ScannerActivity scannerActivity = activity();
    // activity() can be null when no activity is bound; then only the base resubscribe runs.
    if (scannerActivity != null) {
      scannerActivity.resubscribed();
    }
  }

  @Override
  public void onRequestFail(String[] errors) {
    AppLogger.error("Failed to receive scanner quotes!" + Arrays.toString(errors));
    ScannerActivity scannerActivity = activity();
    // Errors reach the screen only when an activity is bound; otherwise they are only logged.
    if (scannerActivity != null) {
      scannerActivity.requestFail(errors);
    }
  }

  @Override
  public ScannerResults results() {
    return this.quotes;
  }
}
