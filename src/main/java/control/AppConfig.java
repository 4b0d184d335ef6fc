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
}
