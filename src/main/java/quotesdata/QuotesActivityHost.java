package quotesdata;

/**
 * A screen that shows a quote page and hands out its parts.
 */
public interface QuotesActivityHost {
    PageTracker pageTracker();

    QuotesSubscription quotesSubscription();

    IQuotesAdapter getIQuotesAdapter();

    default boolean canProvideQuotes() {
        return true;
    }
}
