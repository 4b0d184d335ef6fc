package atws.shared.ui.table;

/**
 * How a table draws a row type: with the cells of its columns.
 */
public class TableRenderer<T> implements TableRowSource<T> {
}
