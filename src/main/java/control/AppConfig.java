package control;

/**
 * What this app, as built, offers.
 */
public class AppConfig {
    /**
     * Exchange codes may be shown beside the symbols.
     */
    public boolean allowsExchangeCodes() {
        return true;
    }

    /**
     * Price ticks may be coloured the other way round.
     */
    public boolean supportsInverseTicks() {
        return true;
    }
}
