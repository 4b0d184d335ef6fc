/*
 * Connects market data records to a quotes subscription's rows. The outer listener requests the
 * full field set for the subscription's record ids, or for its own saved list when detached. On
 * each update it posts to the subscription, finds the matching quote, updates it, removes it if
 * the record is closed or refreshes it otherwise, and then notifies. A second, inner listener
 * requests a smaller field set for the subscribed ids. It updates only the first quote whose
 * contract conidEx equals the record's conidExch, and sends no notification.
 */
package quotes;

import control.AppContext;
import control.Record;
import control.RecordListener;

import contract.Contract;

import data.UpdateMode;

import marketdata.MarketDataFields;
import fields.RequestedFields;

import quotedata.Quote;

import text.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class QuotesRecordListener  implements RecordListener {
  
  /**
   * Null means detached: updates are dropped and requested ids fall back to quoteRecords.
   */
  public BaseQuotesSubscription subscription;
  public RecordListener recordListener;
  /**
   * Filled only by loadQuoteRecords, which appends without clearing, so repeated calls add the ids
   * again.
   */
  public final List<Integer> quoteRecords = new ArrayList<>();
  
  /**
   * Used by the outer listener; ADDITIONAL_DATA is added at request time when the feature is on.
   */
  public static final RequestedFields ALL_FIELDS = new RequestedFields(
    MarketDataFields.LAST,
    MarketDataFields.ASK_SIZE,
    MarketDataFields.ASK,
    MarketDataFields.BID,
    MarketDataFields.BID_SIZE,
    MarketDataFields.CHANGE,
    MarketDataFields.SIZE,
    MarketDataFields.TODAY_VOLUME,
    MarketDataFields.CONTRACT_MONTH_YEAR,
    MarketDataFields.STRIKE,
    MarketDataFields.RIGHT,
    MarketDataFields.SEC_TYPE,
    MarketDataFields.SYMBOL,
    MarketDataFields.VOLUME_21,
    MarketDataFields.AVERAGE_VOLUME,
    MarketDataFields.IMPLIED_VOLUME,
    MarketDataFields.PERIOD_LOW_PRICE,
    MarketDataFields.OPTION_VOLUME_OI_RATIO,
    MarketDataFields.FUTURES_OPEN_INTEREST,
    MarketDataFields.CHANGE_SINCE_OPEN,
    MarketDataFields.PUT_OPEN_INTEREST
  );
  
  /**
   * The smaller set used by the inner listener.
   */
  public static final RequestedFields SMALL_FIELDS = new RequestedFields(MarketDataFields.LAST, MarketDataFields.ASK_SIZE,
      MarketDataFields.SIZE, MarketDataFields.ASK, MarketDataFields.CHANGE, MarketDataFields.BID, MarketDataFields.BID_SIZE,
      MarketDataFields.RIGHT, MarketDataFields.PUT_OPEN_INTEREST);
  
  public QuotesRecordListener(BaseQuotesSubscription subscription_) {
    subscription = subscription_;
    recordListener = new RecordListener() {
      public RequestedFields requestedFields() {
        RequestedFields rfs = new RequestedFields(getSmallFields());
        // Uses subscribedRecordIds rather than recordIds, and falls back to quoteRecords when
        // detached.
        rfs.setRecordIds(getSubscriptionOf(QuotesRecordListener.this) == null ? getQuoteRecordsOf(QuotesRecordListener.this) : getSubscriptionOf(QuotesRecordListener.this).subscribedRecordIds());
        return rfs;
      }

      public void onRecordUpdate(final Record rec) {
        final BaseQuotesSubscription sub = getSubscriptionOf(QuotesRecordListener.this);
        // The subscription is read once, so the posted runnable uses that same instance even if
        // setSubscription changes the field.
        if (sub != null) {
          sub.post(new Runnable() { public void run() {
            for (Quote quote : sub.quoteRows()) {
              Contract c = quote.contract();
              if (c != null) {
                if (StringUtils.areEqual(rec.conidExch(), c.conidEx())) {
                  quote.update(rec, false);
                  // Stops at the first match, so only one row is updated for each record.
                  break;
                }
              }
            }
          }});
        }
      }
    };
  }
  
  public static BaseQuotesSubscription getSubscriptionOf(QuotesRecordListener quotesRecordListener) {
    return quotesRecordListener.subscription;
  }

  public static RequestedFields getSmallFields() {
    return SMALL_FIELDS;
  }

  public static List getQuoteRecordsOf(QuotesRecordListener quotesRecordListener) {
    return quotesRecordListener.quoteRecords;
  }

  public BaseQuotesSubscription getSubscription() {
    return subscription;
  }


  public void setSubscription(BaseQuotesSubscription subscription) {
    this.subscription = subscription;
  }


  public void loadQuoteRecords() {
    if (subscription != null) {
      quoteRecords.addAll(subscription.recordIds());
    }
  }
  public RecordListener getRecordListener() {
    return recordListener;
  }
  
  @Override
  public void onRecordUpdate(final Record rec) {
    final BaseQuotesSubscription sub = subscription;
    if (sub != null) {
      sub.post(new Runnable() {
        public void run() {
          // Records with no matching quote are ignored and cause no notification.
          Quote quote = sub.findQuote(rec);
          if (quote != null) {
            quote.update(rec, true);
            // A closed record is still applied to the quote before the row is removed.
            if (rec.isClosed())
              sub.removeQuote(quote);
            else
              sub.updateQuote(quote);
            sub.notifyQuotesChanged();
          }
        }
      });
    } 
  }


  @Override
  public RequestedFields requestedFields() {
    RequestedFields rfs = new RequestedFields(ALL_FIELDS);
    // The ids come from the live subscription when attached, otherwise from the list saved by
    // loadQuoteRecords.
    rfs.setRecordIds((subscription == null) ? quoteRecords : subscription.recordIds());
    if (AppContext.instance().features().hasAdditionalQuoteData()) {
      rfs.add(MarketDataFields.ADDITIONAL_DATA);
    }
    rfs.setUpdateMode(UpdateMode.multiple());
    return rfs;
  }
}
