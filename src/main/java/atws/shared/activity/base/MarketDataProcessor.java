package atws.shared.activity.base;

import android.app.Activity;

import mb.MarketDataFieldList;

/**
 * The market data that a table subscription asks for its rows.
 */
public interface MarketDataProcessor<A extends Activity, K, R> {
    MarketDataFieldList marketDataFields();
}
