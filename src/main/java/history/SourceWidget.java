package history;

/**
 * The screen part a time series is asked for.
 */
public enum SourceWidget {
    QUOTE_DETAILS
}
