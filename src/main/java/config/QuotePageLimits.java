package config;

public class QuotePageLimits {
    /**
     * The most quote pages a user keeps.
     */
    public static int maxPages = 20;
}
