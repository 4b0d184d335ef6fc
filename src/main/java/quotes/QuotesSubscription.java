/*
 * Quotes subscription that keeps a summary quote in step with normal quote updates. Each time a
 * quote with a non-empty record symbol updates, the summary takes that symbol and the summary
 * quote goes through the base update. The two constructors pass straight to the base, one with
 * explicit column, page and type ids.
 */
package quotes;

import atws.activity.base.ActivityDelegate;

import control.Record;

import quotedata.Quote;
import quotedata.QuoteListener;
import quotedata.QuotePage;

import text.StringUtils;

public class QuotesSubscription extends BaseQuotesSubscription {

  public QuotesSubscription(ActivityDelegate activity, QuotePage pt, boolean createWatchListPage, QuoteListener alertCreateHelper, QuotesPageSubscription parent, String columnsKey)
  {
    super(activity, pt, createWatchListPage, alertCreateHelper, parent, columnsKey);
  }
  
  @Override
  public void updateQuote(Quote q) {
    super.updateQuote(q);

    // pass the record's symbol on to the summary and update it as well
    Record qr = q.record();
    // A null record or an empty symbol leaves the summary unchanged.
    if (qr != null) {
      String symbol = qr.symbol();
      if (StringUtils.isNotEmpty(symbol)) {
        
        summary().setSymbol(symbol);
        // Calls the base method, not this override, so updating the summary does not start another
        // summary update.
        super.updateQuote(summaryQuote());
      }
    }
  }

  public QuotesSubscription(ActivityDelegate activity, QuotePage pt, boolean createWatchListPage, QuoteListener alertCreateHelper, QuotesPageSubscription parent, int defaultTITColumnID, int pageID, int baseType, String columnsKey) {
    super(activity, pt, createWatchListPage, alertCreateHelper, parent, defaultTITColumnID, pageID, baseType, columnsKey);
  }
}
