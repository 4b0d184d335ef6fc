package control;

/**
 * A table row's market data, as a column reads it.
 */
public interface RecordRow {
    String getSymbol();

    g8.ChartSpec getChartSpec();
}
