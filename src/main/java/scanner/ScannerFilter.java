package scanner;

/**
 * A scanner's filter as the user's settings keep it.
 */
public class ScannerFilter {
}
