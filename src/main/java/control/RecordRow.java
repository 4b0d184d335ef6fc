package control;

/**
 * A row of a quote table: the market data record it shows.
 */
public interface RecordRow {
}
