package rows;

/**
 * The data of a row of a quote table.
 */
public interface RowData {
}
