/*
 * Declares, with no behaviour of its own, the calls through which shared modules reach the app:
 * token conversion, the logger, flags and session state, the UI thread, data providers and
 * clearing the web cache.
 */
package utils;

import com.connection.auth2.EncryptedToken;

import control.DataProvider;
import control.SessionStore;
import login.LoginData;

/**
 * What the app's shared modules may ask of the app: its tokens, settings, state and providers.
 */
public interface BridgeApi {
    /**
     * encodeToken and decodeToken convert between a token's text and its EncryptedToken form.
     */
    EncryptedToken encodeToken(String tokenStr);

    String decodeToken(EncryptedToken encodedToken);

    boolean hasTaxBasisAccess();

    void setLogger(BridgeLogger logger);

    BridgeLogger getLogger();

    boolean isFlagOn();

    boolean isAppInForeground();

    void trackAbFeatures();

    CharSequence toDisplayText(String input);

    String formatText(String input);

    void resetUserAppState();

    void setDebugMode(boolean isDebug);

    boolean isSessionActive();

    String getSessionId();

    boolean isAccountAllowed();

    boolean isRecoveryNeeded();

    void runOnUiThread(Runnable r);

    boolean isAppReady();

    DataProvider getAlerts();

    DataProvider getTasks();

    SessionStore getSessionStore();

    boolean isLoginRequired(LoginData loginData);

    void clearWebCache();

    boolean isSupported();
}
