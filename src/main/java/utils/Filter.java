package utils;

/**
 * Picks the items it accepts.
 */
public interface Filter<T> {
    boolean accept(T item);
}
