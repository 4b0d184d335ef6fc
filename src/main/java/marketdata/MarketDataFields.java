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

    // what a record tells of its contract
    public static final int SEC_TYPE = 7701;
    public static final int EXCHANGE = 7702;
    public static final int COMPANY_NAME = 7703;
    public static final int CONTRACT_DESCRIPTION = 7704;
    public static final int LISTING_EXCHANGE = 7705;
    public static final int TRADING_CLASS = 7706;
    public static final int CONTRACT_STATE = 7707;
    public static final int UNDERLYING_CONID = 7708;
    public static final int STATUS_INFO = 7709;
    public static final int PRICE_DECIMALS = 7710;
    /**
     * The change the trade launchpad's items show: against the prior close, signed.
     */
    public static final int TRADE_LAUNCHPAD = 7711;
}
