package fc;

/**
 * The market data of a row.
 */
public interface MarketDataRecord {
}
