package quotesdata;

/**
 * The subscription of a quote page's quotes.
 */
public interface QuotesSubscription {
}
