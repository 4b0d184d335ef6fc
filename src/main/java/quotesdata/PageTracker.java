package quotesdata;

/**
 * Follows which quote page shows.
 */
public interface PageTracker {
}
