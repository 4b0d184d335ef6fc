package utils;

/**
 * The outcome of something that takes time.
 */
public interface Callback<T> {
    void onSuccess(T value);

    void onFailure(String message);
}
