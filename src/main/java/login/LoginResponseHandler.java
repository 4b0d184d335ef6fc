/*
 * Turns one login response message into at most one outcome on the LoginCallbacks given at
 * construction. onResponse checks the message in a fixed order: the login-details flag first, then
 * the token flag, then a host redirect, and only after those does it treat the message as a
 * failure. A failure whose error code is known becomes a CodedFailure. An unknown or absent code
 * falls back to a MessageFailure built from the response text. The out-of-resources code is the
 * one failure not passed to the callback; it shuts the app down instead.
 */
package login;

import account.AllocationDataHolder;

import control.AppContext;
import control.CodedFailure;
import control.ExitController;
import control.MessageFailure;

import activity.ActivityTracker;

import text.StringUtils;

import fields.MessageFields;

import handlers.ResponseHandler;

import message.ResponseMessage;

import utils.AppLogger;

/**
 * Holds no state besides the callback, so each onResponse call is handled on its own without
 * regard to earlier messages.
 */
public class LoginResponseHandler implements ResponseHandler {
    /**
     * Receives every outcome that onResponse produces; it is set once in the constructor.
     */
    public final LoginCallbacks callback;

    public LoginResponseHandler(LoginCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(final ResponseMessage response) {
        // Login details response
        if (MessageFields.LOGIN_DETAILS.isTrue(response.data())) {
            // The anonymous LoginDetails copies nothing up front: each getter reads its field from
            // response.data() when it is called, so the object keeps the response alive as long as
            // the callback holds it.
            callback.onLoginDetails(new LoginDetails() {
                @Override
                public String serverName() {
                    return MessageFields.SERVER_NAME.valueOrNull(response.data());
                }

                @Override
                public int sessionId() {
                    return MessageFields.SESSION_ID.value(response.data());
                }

                @Override
                public String accountAliases() {
                    return MessageFields.ACCOUNT_ALIASES.value(response.data());
                }

                @Override
                public String brokerName() {
                    return MessageFields.BROKER_NAME.value(response.data());
                }

                @Override
                public String sessionToken() {
                    return MessageFields.SESSION_TOKEN.value(response.data());
                }

                @Override
                public String capabilities() {
                    return MessageFields.CAPABILITIES.value(response.data());
                }

                @Override
                public int marketDataFlags() {
                    return MessageFields.MARKET_DATA_FLAGS.value(response.data());
                }

                @Override
                public Integer credentialType() {
                    // The boxed Integer return lets this getter pass on a null from valueOrNull,
                    // unlike the int getters such as sessionId.
                    return MessageFields.CREDENTIAL_TYPE.valueOrNull(response.data());
                }

                @Override
                public int userType() {
                    return MessageFields.USER_TYPE.value(response.data());
                }

                @Override
                public String serverVersion() {
                    return MessageFields.SERVER_VERSION.value(response.data());
                }

                @Override
                public String legalEntity() {
                    return MessageFields.LEGAL_ENTITY.value(response.data());
                }

                @Override
                public String features() {
                    return MessageFields.FEATURES.value(response.data());
                }

                @Override
                public String tradingModes() {
                    return MessageFields.TRADING_MODES.value(response.data());
                }

                @Override
                public String countryCode() {
                    return MessageFields.COUNTRY_CODE.value(response.data());
                }

                @Override
                public String displayName() {
                    return MessageFields.DISPLAY_NAME.valueOrNull(response.data());
                }

                @Override
                public String baseCurrency() {
                    return MessageFields.BASE_CURRENCY.value(response.data());
                }

                @Override
                public String firstName() {
                    return MessageFields.FIRST_NAME.valueOrNull(response.data());
                }

                @Override
                public String language() {
                    return MessageFields.LANGUAGE.value(response.data());
                }

                @Override
                public String entityId() {
                    return MessageFields.ENTITY_ID.value(response.data());
                }

                @Override
                public boolean readOnly() {
                    return MessageFields.READ_ONLY.isTrue(response.data());
                }

                @Override
                public String permissions() {
                    return MessageFields.PERMISSIONS.value(response.data());
                }

                @Override
                public int accountFlags() {
                    return MessageFields.ACCOUNT_FLAGS.value(response.data());
                }

                @Override
                public int maxAccounts() {
                    return MessageFields.MAX_ACCOUNTS.value(response.data());
                }

                @Override
                public String userId() {
                    return MessageFields.USER_ID.valueOrNull(response.data());
                }

                @Override
                public String accountList() {
                    return MessageFields.ACCOUNT_LIST.value(response.data());
                }

                @Override
                public String secondaryUserName() {
                    return MessageFields.SECONDARY_USER_NAME.valueOrNull(response.data());
                }

                @Override
                public String region() {
                    return MessageFields.REGION.value(response.data());
                }

                @Override
                public String userName() {
                    return MessageFields.USER_NAME.value(response.data());
                }

                @Override
                public AllocationDataHolder allocationData() {
                    // A new AllocationDataHolder is built from the whole response on every call,
                    // so two calls return two separate objects.
                    return new AllocationDataHolder(response);
                }

                @Override
                public String email() {
                    return MessageFields.EMAIL.valueOrNull(response.data());
                }

                @Override
                public String lastName() {
                    return MessageFields.LAST_NAME.valueOrNull(response.data());
                }

                @Override
                public boolean paperAccount() {
                    return MessageFields.PAPER_ACCOUNT.isTrue(response.data());
                }

                @Override
                public String accountType() {
                    return MessageFields.ACCOUNT_TYPE.value(response.data());
                }

                @Override
                public String timeZone() {
                    return MessageFields.TIME_ZONE.value(response.data());
                }
            });
        }
        // Token response
        else if (MessageFields.TOKEN_RECEIVED.isTrue(response.data())) {
            // The token is carried in the generic TEXT field, the same field that supplies failure
            // text further down.
            String token = MessageFields.TEXT.value(response.data());
            callback.onTokenReceived(token);
        } else {
            // The host check comes before any error handling. A non-empty host triggers switchHost
            // and returns at once, so even a message that also carries an error code is not
            // reported as a failure.
            String host = MessageFields.HOST.valueOrNull(response.data());
            if (StringUtils.isNotEmpty(host)) {
                callback.switchHost(host);
                return;
            }

            // Anything else is handled as a failure response.

            if (MessageFields.LOGIN_DETAILS.isTrue(response.data())) {
                AppLogger.warn("can't recognize response [" + response + "]");
                return;
            }

            Integer errorCode = null;
            // The secondary text is read before the code lookup so that it can be attached to the
            // failure once that failure is known.
            String secondaryErrorText = MessageFields.SECONDARY_TEXT.valueOrNull(response.data());
            errorCode = MessageFields.ERROR_CODE.valueOrNull(response.data());
            if (errorCode != null) {
                // byCode gives null for a code it does not know, and the null checks below rely on
                // that. Secondary text is attached only to a known failure and only when it is
                // non-empty.
                CodedFailure failure = CodedFailure.byCode(errorCode);
                if (failure != null && StringUtils.isNotEmpty(secondaryErrorText)) {
                    failure = CodedFailure.withSecondaryText(failure, secondaryErrorText);
                }
                if (failure != null) {
                    // Details and text are copied from the response only for failures that declare
                    // hasDetails; the calls are chained on the same failure object.
                    if (failure.hasDetails()) {
                        failure.details(MessageFields.DETAILS.valueOrNull(response.data())).text(MessageFields.TEXT.valueOrNull(response.data()));
                    }

                    // errorCode is unboxed for this comparison. For out of resources, activity
                    // tracking is stopped first, then the connection is dropped, then the app
                    // exits, and onLoginFailure is never called.
                    if (CodedFailure.OUT_OF_RESOURCES.code() == errorCode) {
                        AppLogger.warn("Dropping connection due to Out Of Resources (200) error.");
                        ActivityTracker.instance().stop();
                        AppContext.instance().disconnect("out of resources", true);
                        ExitController.instance().exit("out_of_resources");
                    } else {
                        callback.onLoginFailure(failure);
                    }
                } else {
                    AppLogger.warn("can't recognize failure response [" + response + "]");
                    // Resetting errorCode sends an unrecognised code into the generic branch
                    // below, so the callback still learns of the failure.
                    errorCode = null;
                }
            }

            // Reached when the message had no error code or an unrecognised one. For example, code
            // 9999 that byCode does not know, with TEXT "denied", logs a warning above and then
            // reports MessageFailure("denied").
            if (errorCode == null) {
                String errorText = MessageFields.TEXT.value(response.data());
                AppLogger.error("login fail: " + "errorCode=" + errorCode + "; failText=" + errorText);
                callback.onLoginFailure(new MessageFailure(errorText));
            }
        }
    }
}
