/*
 * Serves a predefined quote list whose contracts come from saved state rather than a server
 * subscription. restoreQuotes cancels pending data requests and refills the current page with the
 * saved name and contracts, loading company logos when asked. Its page tracker has a no-op
 * subscribe and reports that no subscription is needed. After each quote invalidation it checks
 * whether any quote is still valid, and when none is, tells the attached predefined fragment.
 */
package quotes;

import android.os.Bundle;
import android.os.Parcelable;

import atws.activity.base.ActivityDelegate;
import atws.activity.quotes.QuotesPredefinedFragment;
import atws.impact.quotes.ImpactQuotesPredefinedFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.logos.CompanyLogoLoader;

import contract.Contract;

import parcel.ContractParcel;

import quotedata.PageTracker;
import quotedata.Quote;
import quotedata.QuotePage;

import atws.shared.util.BaseUIUtil;

import java.util.List;

/**
 * Subscription for regular Predefined list data.
 */
public class QuotesPredefinedSubscription extends QuotesPageSubscription
{
  public QuotesPredefinedSubscription(BaseSubscription.SubscriptionContext ctx, String columnsKey) {
    super(ctx, columnsKey);
  }

  public void restoreQuotes(Bundle state) {
    
    // Cancelled before the page is refilled from state.
    cancelDataRequests(); // cancel data requests
    
    QuotePage pt = pageTracker().currentPage();

    // With null state the page keeps its current contents after the cancel.
    if (state != null) {
      pt.setName(state.getString("atws.quotes.pageName"));

      // getBoolean returns false when the key is absent, so logos are skipped by default.
      boolean showLogos = state.getBoolean("atws.show_logos");
      Parcelable[] contracts = state.getParcelableArray("atws.quotes.contracts");

      // Each element must be a ContractParcel, or the cast throws; contracts are added in saved
      // order.
      for (Parcelable contract : contracts) {
        Contract c = ((ContractParcel) contract).contract();
        if (showLogos) {
          CompanyLogoLoader.getInstance().loadLogo(c.record(), CompanyLogoLoader.CompanyLogoType.WHITE);
        }
        pt.addContract(c);
      }
    }
  }

  @Override
  public PageTracker createPageTracker(String pageID) {
    return new PageTracker(pageID) {

      @Override
      public void subscribe() {
        // this is noop subscription
      }

      @Override
      public boolean requiresSubscription() {
        return false;
      }
    };
  }

  @Override
  public void onQuoteInvalidated(final Quote quoteRow) {
    super.onQuoteInvalidated(quoteRow);
    
    ActivityDelegate activity = fragment();

    // Keeps the quotes that are not invalid. Example: with three quotes all invalid, the list is
    // empty and the fragment is notified.
    List<Quote> liveQuotes = BaseUIUtil.filter(quotes(), element -> isQuoteValid(element));
    
    if (liveQuotes.isEmpty()) {
      // The Impact fragment is checked first; any other fragment type gets no callback.
      if (activity instanceof ImpactQuotesPredefinedFragment)
        ((ImpactQuotesPredefinedFragment)activity).onAllQuotesInvalidated();
      else if (activity instanceof QuotesPredefinedFragment)
        ((QuotesPredefinedFragment)activity).onAllQuotesInvalidated();
    }
  }

  public static boolean isQuoteValid(Quote m) {
    return !m.isInvalid(); 
  }
}
