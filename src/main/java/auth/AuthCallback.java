/*
 * Reports only whether an authentication attempt succeeded or failed, with no further detail.
 */
package auth;

public interface AuthCallback {
    void onSuccess();

    void onFailure();
}
