package quotedata;

/**
 * Hears of a quote page's rows: an update of one, and a change of the list.
 */
public interface QuoteListener {
    void onQuoteUpdate(Quote quote);

    void onAdapterChanged();
}
