package control;

/**
 * A contract's prices, as text.
 */
public interface RecordValues {
    String close();

    String getMidPrice();

    String getLastPrice();

    String getMarkPrice();
}
