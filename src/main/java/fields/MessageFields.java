/*
 * Declares typed descriptors for the fields of the server's message data, each keyed by a data
 * name and carrying its type's default: false for booleans, the empty string for text and 0 for
 * numbers. The bool, text and number factories build anonymous Field subclasses that differ only
 * in parse. valueOrNull looks up the raw string and parses it, value falls back to the default,
 * and isTrue builds on value. The descriptors are static constants shared by all callers and hold
 * no message state.
 */
package fields;

import java.util.Map;

/**
 * The fields of the server's messages. A field reads its value from a message's data: value
 * gives the field's default when it is absent, valueOrNull gives null.
 */
public class MessageFields {
    public static final Field<Boolean> LOGIN_DETAILS = bool("loginDetails");
    public static final Field<Boolean> TOKEN_RECEIVED = bool("tokenReceived");
    public static final Field<Boolean> READ_ONLY = bool("readOnly");
    public static final Field<Boolean> PAPER_ACCOUNT = bool("paperAccount");
    public static final Field<String> SERVER_NAME = text("serverName");
    public static final Field<Integer> SESSION_ID = number("sessionId");
    public static final Field<String> ACCOUNT_ALIASES = text("accountAliases");
    public static final Field<String> BROKER_NAME = text("brokerName");
    public static final Field<String> SESSION_TOKEN = text("sessionToken");
    public static final Field<String> CAPABILITIES = text("capabilities");
    public static final Field<Integer> MARKET_DATA_FLAGS = number("marketDataFlags");
    public static final Field<Integer> CREDENTIAL_TYPE = number("credentialType");
    public static final Field<Integer> USER_TYPE = number("userType");
    public static final Field<String> SERVER_VERSION = text("serverVersion");
    public static final Field<String> LEGAL_ENTITY = text("legalEntity");
    public static final Field<String> FEATURES = text("features");
    public static final Field<String> TRADING_MODES = text("tradingModes");
    public static final Field<String> COUNTRY_CODE = text("countryCode");
    public static final Field<String> DISPLAY_NAME = text("displayName");
    public static final Field<String> BASE_CURRENCY = text("baseCurrency");
    public static final Field<String> FIRST_NAME = text("firstName");
    public static final Field<String> LAST_NAME = text("lastName");
    public static final Field<String> LANGUAGE = text("language");
    public static final Field<String> ENTITY_ID = text("entityId");
    public static final Field<String> PERMISSIONS = text("permissions");
    public static final Field<Integer> ACCOUNT_FLAGS = number("accountFlags");
    public static final Field<Integer> MAX_ACCOUNTS = number("maxAccounts");
    public static final Field<String> USER_ID = text("userId");
    public static final Field<String> ACCOUNT_LIST = text("accountList");
    public static final Field<String> SECONDARY_USER_NAME = text("secondaryUserName");
    public static final Field<String> REGION = text("region");
    public static final Field<String> USER_NAME = text("userName");
    public static final Field<String> EMAIL = text("email");
    public static final Field<String> ACCOUNT_TYPE = text("accountType");
    public static final Field<String> TIME_ZONE = text("timeZone");
    public static final Field<String> TEXT = text("text");
    public static final Field<String> SECONDARY_TEXT = text("secondaryText");
    public static final Field<String> DETAILS = text("details");
    public static final Field<String> HOST = text("host");
    public static final Field<Integer> ERROR_CODE = number("errorCode");

    /**
     * A field of a message, parsed to its type.
     */
    public abstract static class Field<T> {
        private final String m_name;
        private final T m_default;

        Field(String name, T defaultValue) {
            m_name = name;
            m_default = defaultValue;
        }

        public String name() {
            return m_name;
        }

        /**
         * A missing key gives null without calling parse; a present key whose parse returns null,
         * as a non-numeric number field's does, also gives null.
         */
        public T valueOrNull(Map<String, String> data) {
            String raw = data.get(m_name);
            return raw == null ? null : parse(raw);
        }

        public T value(Map<String, String> data) {
            T value = valueOrNull(data);
            // So "abc" under an Integer field reads as 0, the same as a missing key.
            return value == null ? m_default : value;
        }

        public boolean isTrue(Map<String, String> data) {
            // Only a parsed Boolean.TRUE counts; on a text or number field this is always false,
            // since value never returns a Boolean there.
            return Boolean.TRUE.equals(value(data));
        }

        /**
         * Turns the raw string into T; returning null makes the field read as absent.
         */
        abstract T parse(String raw);
    }

    private static Field<Boolean> bool(String name) {
        return new Field<Boolean>(name, Boolean.FALSE) {
            @Override
            Boolean parse(String raw) {
                // Boolean.valueOf is true only for "true" in any letter case; "1" or "yes" read as
                // false.
                return Boolean.valueOf(raw);
            }
        };
    }

    private static Field<String> text(String name) {
        return new Field<String>(name, "") {
            @Override
            String parse(String raw) {
                // The raw string is kept as it is: an empty value stays empty, and whitespace is
                // not trimmed.
                return raw;
            }
        };
    }

    /**
     * A value that is not a number reads as absent.
     */
    private static Field<Integer> number(String name) {
        return new Field<Integer>(name, 0) {
            @Override
            Integer parse(String raw) {
                try {
                    // Integer.valueOf rejects surrounding spaces, decimals and values beyond the
                    // int range, such as " 5" or "3000000000", each of which then reads as absent.
                    return Integer.valueOf(raw);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        };
    }
}
