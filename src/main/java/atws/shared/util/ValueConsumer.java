package atws.shared.util;

/**
 * Takes a value.
 */
@FunctionalInterface
public interface ValueConsumer<T> {
    void accept(T value);
}
