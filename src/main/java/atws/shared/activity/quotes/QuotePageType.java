package atws.shared.activity.quotes;

/**
 * What a quote page lists: a watchlist, or the results of a scanner.
 */
public enum QuotePageType {
    WATCHLIST, SCANNER
}
