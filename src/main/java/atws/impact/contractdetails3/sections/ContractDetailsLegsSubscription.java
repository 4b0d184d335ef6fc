/*
 * Keeps the legs of a combo contract subscribed to market data and repaints the bound fragment
 * when any leg changes. subscribe and unsubscribe walk comboRecord.legs() with the one shared
 * updateListener. bind stores the fragment and paints it at once from the combo record. unbind
 * clears the fragment, so updates that reach the UI thread afterwards find nothing to paint.
 */
package atws.impact.contractdetails3.sections;

import android.app.Activity;

import atws.activity.base.ActivityDelegate;
import atws.shared.activity.base.BaseStatefulSubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseTwsPlatform;

import control.AppContext;
import control.Record;
import control.RecordListener;

import marketdata.MarketDataFields;
import marketdata.MarketDataFlags;

public class ContractDetailsLegsSubscription extends BaseStatefulSubscription<Activity> {

  public BaseMarketDataFragment fragment;
  /**
   * The combo whose legs are watched; every update repaints from this record, not from the leg
   * that changed.
   */
  public final Record comboRecord;

  public ContractDetailsLegsSubscription(
      Record record,
      BaseSubscription.SubscriptionContext ctx) {
    super(ctx);
    comboRecord = record;
  }

  /**
   * A single instance serves every leg, so unsubscribe detaches exactly the reference that
   * subscribe attached.
   */
  public final RecordListener updateListener = new RecordListener() {
    @Override
    public void onRecordUpdate(Record record) {
      BaseTwsPlatform.runOnUiThread(() -> {
        // Checked on the UI thread, because unbind may have cleared the fragment between the
        // update and this posted run.
        if (fragment != null) {
          fragment.updateUiFromRecordImpl(comboRecord);
        }
      });
    }

    @Override
    public MarketDataFlags flags() {
      return new MarketDataFlags(
          MarketDataFields.BID_SIZE,
          MarketDataFields.ASK_SIZE,
          MarketDataFields.MARK_PRICE,
          MarketDataFields.POSITION,
          MarketDataFields.CONTRACT_DESCRIPTION,
          MarketDataFields.SYMBOL
      );
    }
  };

  @Override
  public String loggerName() {
    return "ContractDetailsLegsSubscription";
  }

  @Override
  public void subscribe() {
    for (Record rec : comboRecord.legs()) {
      // updateSubscription is called only for legs whose subscribe call returns true.
      if (rec.subscribe(updateListener, true)) {
        AppContext.instance().updateSubscription(rec);
      }
    }
  }

  @Override
  public void unsubscribe() {
    for (Record rec : comboRecord.legs()) {
      if (rec.unsubscribe(updateListener, true)) {
        AppContext.instance().updateSubscription(rec);
      }
    }
  }

  @Override
  public void bind(ActivityDelegate tab) {
    super.bind(tab);
    fragment = (BaseMarketDataFragment) tab;
    // Paints immediately, so the fragment shows current combo data before any leg update arrives.
    fragment.updateUiFromRecordImpl(comboRecord);
  }

  @Override
  public void unbind(ActivityDelegate tab) {
    fragment = null;
    super.unbind(tab);
  }
}
