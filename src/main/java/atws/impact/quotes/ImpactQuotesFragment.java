package atws.impact.quotes;

import atws.activity.quotes.QuotesFragment;
import quotes.QuotesPageSubscription;

/**
 * The watchlist page of the second app flavour: its tables show the volumes and the implied
 * volatility percentile.
 */
public class ImpactQuotesFragment extends QuotesFragment {

    @Override
    public String columnsKey() {
        return QuotesPageSubscription.IMPACT_COLUMNS;
    }
}
