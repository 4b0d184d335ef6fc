/*
 * Declares the login events a login flow reports to its listener, on top of the connection events
 * of ConnectCallback. LoginResponseHandler calls onLoginDetails, onTokenReceived and
 * onLoginFailure from here, and also switchHost, which this interface inherits and does not
 * declare itself.
 */
package login;

import com.connection.auth2.MobileAuthParams;
import com.connection.connect.ConnectCallback;

import common.LoginFailure;

import message.ResponseMessage;

import java.util.Map;

/**
 * Callback interface for login events
 */
public interface LoginCallbacks extends ConnectCallback {
    void onLoginStarted();

    void onLoginFailure(LoginFailure failure);

    void onAccountSelected(String accountId);

    void onLoginDetails(LoginDetails loginDetails);

    void onLoginResponse(ResponseMessage response);

    void onMobileAuthParams(MobileAuthParams mobileAuthParams);

    void onMobileAuthMessage(byte[] message, MobileAuthParams.XYZAuthMessageType type);

    void onTokenReceived(String token);

    void onLoginCancelled();

    void onChallenge(String challenge);

    void onSessionData(String firstName, Map<String, String> userLinks, String alternateService, Integer altServerId);

    void onLogout();

    void onSecureResponse(String codeText, byte[] fingerPrintsData, Integer selectedAlgoId, String selectedAlgoText);
}
