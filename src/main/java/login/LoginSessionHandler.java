/*
 * Declares the operations a login session controller offers. Setters install listeners, the retry
 * count, timeout, host, account id, web handler and offline mode. Lifecycle calls start, stop,
 * clear and reset the session and its connection. Authentication has several entry points: with
 * params after a LoginFailure, with a callback and LoginDetails, with a saved token, or by
 * delivering an auth result. Boolean queries report session, connection and logout state, and
 * runOnLoginThread hands work to the login thread.
 */
package login;

import com.connection.auth2.AuthStateListener;
import com.connection.auth2.AuthenticationMessageSWTK;
import com.connection.auth2.Authenticator;
import com.connection.auth2.ConnectionListener;
import com.connection.auth2.ErrorListener;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.MobileAuthParams;
import com.connection.auth2.SessionHandler;
import com.connection.auth2.StateListener;
import com.connection.auth2.XYZSessionTokenType;

import atws.shared.web.WebAppDataHolder;

import common.LoginFailure;

public interface LoginSessionHandler {
    void setConnectionListener(ConnectionListener connectionListener);

    void setRetryCount(int retryCount);

    void startSession();

    void addStateListener(StateListener stateListener);

    void setTimeout(long timeout);

    void setHost(String host);

    void authenticateWithParams(LoginFailure failure, MobileAuthParams mobileAuthParams);

    void authenticateWithCallback(LoginDetails loginDetails, MobileAuthParams mobileAuthParams);

    LoadedTokenDataList loadTokens(LoadedTokenDataList.ReadTokensMode readTokensMode);

    void onAuthResult(AuthStateListener loginToken, AuthenticationMessageSWTK.Result result);

    void setSessionHandler(SessionHandler s);

    boolean isSessionActive();

    boolean isAuthenticated();

    boolean isConnected();

    boolean isConnecting();

    boolean isReconnecting();

    void setAuthCallback(Authenticator.Callback authCallback);

    /**
     * Removal takes an AuthStateListener, while addStateListener takes a StateListener.
     */
    void removeStateListener(AuthStateListener authStateListener);

    void reset();

    void loginWithToken(String savedToken, MobileAuthParams mobileAuthParams);

    void stopSession();

    void clearSession();

    void setAccountId(String accountId);

    void setWebHandler(WebAppDataHolder webHandler);

    void setOfflineMode(boolean offlineMode);

    void setErrorListener(ErrorListener errorListener);

    void resetConnection();

    XYZSessionTokenType getSessionTokenType();

    boolean isMobile();

    boolean isDisconnecting();

    boolean isSsoLogin();

    boolean isLoggedOut();

    void runOnLoginThread(Runnable runnable);


}
