/*
 * Reacts to each quote update for a quotes fragment. Quotes with no exchange are ignored. In a
 * redirected session the fragment is asked, on the UI thread, to recheck data availability. For
 * exchanges that need a permission check, the quote is marked for a delayed check, and in a live
 * session with no stored availability for that contract the availability dialog is shown. The
 * fragment can be swapped or cleared through setFragment.
 */
package quotes;

import androidx.fragment.app.Fragment;

import atws.activity.quotes.BaseQuotesFragment;
import atws.shared.persistent.SharedPersistentStorage;

import app.attrs.AppClient;

import control.ExchangeUtils;

import marketdata.ContractDescription;

import quotedata.Quote;
import quotedata.QuoteListener;

import text.StringUtils;

/**
 * Listens for quote updates and checks the availability of quote data
 * (depending on user permission); in a redirected session it also
 * re-runs the data availability check.
 */
public class QuotesAvailabilityListener implements QuoteListener
{
  
  public BaseQuotesFragment fragment;
  
  public QuotesAvailabilityListener(BaseQuotesFragment fragment_)
  {
    fragment = fragment_;
  }

  @Override
  public void onQuoteUpdate(final Quote quote)
  {

    // Assumes every quote has a record; the exchange decides all further handling.
    final String quoteExchange = quote.record().exchange();
    
    if (quoteExchange != null) {

      if (AppClient.getInstance().isRedirectedSession()) { 
        Fragment f = fragment;
        // Skipped when no fragment is set.
        if (f != null) 
          f.getActivity().runOnUiThread(refreshRunnable);
      }
      
      if (ExchangeUtils.requiresPermissionCheck(quoteExchange)) {
        final String conid = quote.contract().conid();
        final String desc = quote.contract().description();
        // Contracts that lack a conid or description get neither checkDelayed nor the dialog.
        if (StringUtils.isNotEmpty(conid) && StringUtils.isNotEmpty(desc)) {
          quote.checkDelayed();
          if (AppClient.getInstance().isLiveSession() &&
              SharedPersistentStorage.getInstance().findDataAvailability(conid, desc) == null) {
            // The local copy makes the runnable use the fragment seen now, even if setFragment
            // changes the field before it runs.
            final BaseQuotesFragment f = fragment;
            if (f != null) 
              f.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  f.showDataAvailabilityDialog(quote.displayName(), new ContractDescription(desc, conid));
                }
              });
          }
        }
      } else {
        // Exchanges without a permission check still get the delayed-data check.
        quote.checkDelayed();
      }
    }
  }
  
  @Override
  public void onAdapterChanged() {
    if (fragment != null)
      fragment.onQuotesAdapterChanged();
  }

  public void setFragment(BaseQuotesFragment fragment_)
  {
    fragment = fragment_;
  }
  
  /**
   * Reads the field when it runs, not when it is posted, so it acts on whichever fragment is set
   * then and does nothing if the field was cleared.
   */
  public Runnable refreshRunnable = new Runnable() {
    @Override
    public void run() {
      if (fragment != null)
        fragment.checkDataAvailability();
    }
  };
}
