package common;

/**
 * Why a login failed, as the user is told.
 */
public interface LoginFailure {
    String text();
}
