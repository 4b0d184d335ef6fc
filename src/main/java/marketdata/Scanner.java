package marketdata;

/**
 * The server's scanners.
 */
public class Scanner {
    /**
     * Hears when the scanners' instruments are known, or why they are not.
     */
    public interface Listener {
        void onInstruments();

        void onError(String err);
    }
}
