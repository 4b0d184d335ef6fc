package atws.shared.activity.base;

/**
 * Where a table's rows come from, by key.
 */
public interface DataSource<K, R> {
}
