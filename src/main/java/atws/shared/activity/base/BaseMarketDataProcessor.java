/*
 * Market data processor for a subscription's screen that keeps the subscription it is made with
 * and, on each call of marketDataFields, answers a new field list built with no arguments.
 */
package atws.shared.activity.base;

import android.app.Activity;

import fc.MarketDataRecord;
import mb.MarketDataFieldList;
import contract.Conid;

/**
 * Asks for the fields of the subscription's columns.
 */
public class BaseMarketDataProcessor<A extends Activity> implements MarketDataProcessor<A, Conid, MarketDataRecord> {
    private final BaseSubscription<A> m_subscription;

    public BaseMarketDataProcessor(BaseSubscription<A> subscription) {
        m_subscription = subscription;
    }

    @Override
    public MarketDataFieldList marketDataFields() {
        return new MarketDataFieldList();
    }
}
