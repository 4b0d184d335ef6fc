/*
 * A per-item test: BaseUIUtil.filter keeps the items it accepts.
 */
package atws.shared.ui.table;

public interface ItemFilter<T> {
    boolean accept(T item);
}
