package marketdata;

/**
 * The fields of a contract's market data record.
 */
public class MarketDataFields {
    public static final String CONTRACT_FIELD = "contract";
    public static final String UNDERLYING_FIELD = "underlying";
}
