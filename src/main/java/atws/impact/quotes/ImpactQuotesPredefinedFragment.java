package atws.impact.quotes;

import atws.activity.quotes.QuotesPredefinedFragment;

/**
 * The predefined list of the second app flavour.
 */
public class ImpactQuotesPredefinedFragment extends QuotesPredefinedFragment {
}
