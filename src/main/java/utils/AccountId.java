/*
 * Wraps one value that may be null, in the manner of java.util.Optional; ifPresentOrElse, map,
 * orElse and orFalse each treat a null value as absent.
 */
package utils;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A value that may be absent, and can be emptied.
 */
public class AccountId<T> {
    /**
     * One shared empty instance, handed out by empty() for every type, since it holds no value
     * that could mismatch.
     */
    private static final AccountId<?> EMPTY = new AccountId<>(null);

    private final T m_value;

    private AccountId(T value) {
        m_value = value;
    }

    public static <T> AccountId<T> of(T value) {
        return new AccountId<>(value);
    }

    public static <T> AccountId<T> ofNullable(T value) {
        return value == null ? empty() : of(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> AccountId<T> empty() {
        return (AccountId<T>) EMPTY;
    }

    public void ifPresentOrElse(Consumer<T> action, Runnable otherwise) {
        if (m_value != null) {
            action.accept(m_value);
        } else {
            otherwise.run();
        }
    }

    /**
     * A mapper that returns null yields of(null), a new instance that still acts as empty.
     */
    public <R> AccountId<R> map(Function<T, R> mapper) {
        return m_value == null ? empty() : of(mapper.apply(m_value));
    }

    public T orElse(T other) {
        return m_value != null ? m_value : other;
    }

    /**
     * The value is true; false when it is absent.
     */
    public boolean orFalse() {
        // Any value other than Boolean.TRUE, a non-Boolean one included, also gives false.
        return Boolean.TRUE.equals(m_value);
    }

}
