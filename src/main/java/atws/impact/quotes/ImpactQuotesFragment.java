package atws.impact.quotes;

import atws.activity.quotes.QuotesFragment;

/**
 * The watchlist page of the second app flavour.
 */
public class ImpactQuotesFragment extends QuotesFragment {
}
