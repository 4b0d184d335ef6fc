package tablesupport;

/**
 * How a column is offered in the column chooser.
 */
public enum ColumnOptions {
    DEFAULT
}
