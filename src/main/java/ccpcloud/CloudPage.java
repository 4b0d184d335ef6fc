package ccpcloud;

import atws.shared.activity.quotes.QuotePageType;

/**
 * A page that the user keeps in the cloud: a watchlist or a scanner.
 */
public interface CloudPage {
    String id();

    String name();

    QuotePageType type();

    boolean isPredefined();
}
