package marketdata;

/**
 * The fields of a contract's market data record.
 */
public class MarketDataFields {
    public static final String CONTRACT_FIELD = "contract";
    public static final String UNDERLYING_FIELD = "underlying";

    public static final int SYMBOL = 55;
    public static final int LAST_PRICE = 31;
    public static final int LAST_PRICE_ATTRIBUTES = 7059;
    public static final int LAST_SIZE = 7059 + 1;
    public static final int UNREALIZED_PNL = 75;
    public static final int PORTFOLIO_FIELD = 7636;
    public static final int ORDER_STATUS = 7637;
}
