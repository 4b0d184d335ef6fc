package atws.shared.activity.base;

/**
 * The data source of a table subscription.
 */
public interface TableDataSource<K, R> extends DataSource<K, R> {
}
