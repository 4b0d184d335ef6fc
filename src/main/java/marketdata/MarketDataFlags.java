package marketdata;

import mb.MarketDataFieldList;

/**
 * The market data fields a section of a screen asks for.
 */
public class MarketDataFlags extends MarketDataFieldList {
    public MarketDataFlags(Integer... fields) {
        super(fields);
    }
}
