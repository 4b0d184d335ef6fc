package control;

/**
 * A table row's market data, as a column reads it.
 */
public interface RecordRow {
    String getSymbol();

    g8.ChartSpec getChartSpec();
    /**
     * The row's order status; null for a contract's row.
     */
    String getStatus();

    String getRowId();

    /**
     * The codes (marketdata.MarketDataFields) of the fields whose values the row's last update
     * changed.
     */
    java.util.Set<Integer> changedFields();
}
