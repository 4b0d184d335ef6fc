package columntypes;

/**
 * Kinds of table columns.
 */
public enum ColumnTypes {
    SYMBOL
}
