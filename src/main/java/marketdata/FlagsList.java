package marketdata;

import mb.MarketDataFieldList;

/**
 * The market data fields that a view's flags name.
 */
public class FlagsList extends MarketDataFieldList {
    public FlagsList(Integer... fields) {
        super(fields);
    }
}
