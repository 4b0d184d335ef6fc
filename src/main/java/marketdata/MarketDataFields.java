/*
 * Lists the int codes of a record's market data fields, several under more than one name. At class
 * load, reflection reads every public int constant into a table, so code() turns a constant's
 * name, as the server sends it, into its number.
 */
package marketdata;

/**
 * The fields of a contract's market data record.
 */
public class MarketDataFields {
    /**
     * These String names are not codes; the table takes int constants only, so code() returns null
     * for them.
     */
    public static final String CONTRACT_FIELD = "contract";
    public static final String UNDERLYING_FIELD = "underlying";

    public static final int SYMBOL = 55;
    public static final int LAST_PRICE = 31;
    public static final int LAST_PRICE_ATTRIBUTES = 7059;
    /**
     * One past the attributes code: 7059 + 1 gives 7060.
     */
    public static final int LAST_SIZE = 7059 + 1;
    public static final int UNREALIZED_PNL = 75;
    public static final int PORTFOLIO_FIELD = 7636;
    public static final int ORDER_STATUS = 7637;
    // the columns of an order's child orders (liveorders' fields)
    public static final int ORDER_ID = 7638;
    public static final int ORDER_SIDE = 7639;
    public static final int ORDER_SIZE = 7640;
    public static final int ORDER_TYPE = 7641;
    public static final int ORDER_PRICE = 7642;
    public static final int ORDER_DESCRIPTION = 7643;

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

    // what the quote rows show
    public static final int LAST = LAST_PRICE;
    public static final int SIZE = LAST_SIZE;
    /**
     * Aliases share a code with their source: LAST is 31 like LAST_PRICE, and CHANGE is 7711 like
     * TRADE_LAUNCHPAD.
     */
    public static final int CHANGE = TRADE_LAUNCHPAD;
    public static final int VOLUME = 7762;
    /**
     * TODAY_VOLUME and VOLUME_LONG both resolve to VOLUME's 7762, so all three names find the same
     * field.
     */
    public static final int TODAY_VOLUME = VOLUME;
    public static final int VOLUME_LONG = VOLUME;
    public static final int AVG_DAILY_VOLUME = 7763;
    public static final int OPT_IMPL_VOL = 7764;
    public static final int BID = 7765;
    public static final int BID_SIZE = 7766;
    public static final int ASK = 7767;
    public static final int ASK_SIZE = 7768;
    public static final int CONTRACT_MONTH_YEAR = 7769;
    public static final int STRIKE = 7770;
    public static final int RIGHT = 7771;
    public static final int VOLUME_21 = 7772;
    public static final int AVERAGE_VOLUME = 7773;
    public static final int IMPLIED_VOLUME = 7774;
    public static final int PERIOD_LOW_PRICE = 7775;
    public static final int OPTION_VOLUME_OI_RATIO = 7776;
    public static final int FUTURES_OPEN_INTEREST = 7777;
    public static final int CHANGE_SINCE_OPEN = 7778;
    public static final int PUT_OPEN_INTEREST = 7779;
    public static final int ADDITIONAL_DATA = 7780;

    // what the contract details' market data sections show
    public static final int HIGH = 7781;
    public static final int LOW = 7782;
    public static final int OPEN = 7783;
    public static final int CLOSE = 7784;
    public static final int HIGH_52_WEEKS = 7785;
    public static final int LOW_52_WEEKS = 7786;
    public static final int MARKET_CAP = 7787;
    public static final int HISTORICAL_VOLATILITY = 7788;
    public static final int IMPLIED_VOLATILITY = 7789;
    public static final int EPS = 7790;
    public static final int PE_RATIO = 7791;
    public static final int DIVIDEND_YIELD = 7792;
    public static final int DIVIDEND_AMOUNT = 7793;
    public static final int IV_PERCENTILE = 7794;
    public static final int CHANGE_PERCENT = 7795;
    public static final int MARKET_DATA_AVAILABILITY = 7796;
    public static final int MARK_PRICE = 7797;
    public static final int POSITION = 7798;
    /**
     * A combo's legs: their conids, joined by commas.
     */
    public static final int COMBO_LEGS = 7799;

    // what the contract details' position section shows: the account's position in the contract
    public static final int MARK = MARK_PRICE;
    /**
     * DESCRIPTION gives 7704 and CASH_POSITION gives 7798, the codes of the constants they name.
     */
    public static final int DESCRIPTION = CONTRACT_DESCRIPTION;
    public static final int UNDERLYING = 7800;
    public static final int CASH_POSITION = POSITION;
    public static final int DAILY_PNL = 7801;
    public static final int COST_BASIS = 7802;
    public static final int MARKET_VALUE = 7803;
    public static final int DELIVERY_MONTH = 7804;

    /**
     * Filled once in the static block below and only read afterwards, by code().
     */
    private static final java.util.Map<String, Integer> CODES = new java.util.HashMap<>();

    static {
        // getFields returns only public fields, so this private table is skipped; every public
        // constant is static, so all can be read without an instance.
        for (java.lang.reflect.Field field : MarketDataFields.class.getFields()) {
            // Only int constants are kept, so the String names above never enter the table.
            if (field.getType() == int.class) {
                try {
                    // Keyed by the constant's name, not its value, so aliases stay separate
                    // entries: both "LAST" and "LAST_PRICE" map to 31.
                    CODES.putIfAbsent(field.getName(), field.getInt(null));
                } catch (IllegalAccessException e) {
                    // Thrown inside the static block, this would surface as
                    // ExceptionInInitializerError on the class's first use.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * The code of the field the server names so (the constant's name); null for a field without one.
     */
    public static Integer code(String name) {
        // The lookup is exact and case-sensitive: "BID" gives 7765, while "bid" or an unknown name
        // gives null.
        return CODES.get(name);
    }
}
