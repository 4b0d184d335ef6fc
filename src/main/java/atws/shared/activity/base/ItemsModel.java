package atws.shared.activity.base;

/**
 * The items of a table by key.
 */
public interface ItemsModel<K, V> {
}
