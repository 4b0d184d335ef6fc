package quotesdata;

/**
 * The list of a quote page.
 */
public interface IQuotesAdapter {
}
