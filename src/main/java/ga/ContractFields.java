package ga;

import java.util.Arrays;
import java.util.List;

import marketdata.MarketDataFields;

/**
 * The market data fields of a contract's records.
 */
public class ContractFields {
    /**
     * What every record of a contract shows: its last price, its trading status and how many
     * decimals its prices take.
     */
    public static List<Integer> baseFields() {
        return Arrays.asList(MarketDataFields.LAST_PRICE, MarketDataFields.STATUS_INFO, MarketDataFields.PRICE_DECIMALS);
    }
}
