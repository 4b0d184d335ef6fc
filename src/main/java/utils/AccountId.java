package utils;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A value that may be absent, and can be emptied.
 */
public class AccountId<T> {
    private static final AccountId<?> EMPTY = new AccountId<>(null);

    private final T m_value;

    private AccountId(T value) {
        m_value = value;
    }

    public static <T> AccountId<T> of(T value) {
        return new AccountId<>(value);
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

    public <R> Optional<R> map(Function<T, R> mapper) {
        return m_value == null ? Optional.empty() : Optional.ofNullable(mapper.apply(m_value));
    }
}
