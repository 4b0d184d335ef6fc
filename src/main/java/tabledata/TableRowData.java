package tabledata;

/**
 * The data of a table row.
 */
public interface TableRowData {
}
