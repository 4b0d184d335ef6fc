package atws.shared.util;

/**
 * Something to do with a value.
 */
public interface Action<T> {
    void run(T value);
}
