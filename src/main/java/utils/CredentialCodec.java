package utils;

import java.nio.charset.StandardCharsets;

import android.util.Base64;

/**
 * Encodes user names for the settings file, so they are not stored as plain text, and builds the
 * delimiters of the encoded stores.
 */
public class CredentialCodec {
    public static String encode(String value) {
        return value == null ? null : Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Null or a value that is not Base64 gives null.
     */
    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            AppLogger.error("CredentialCodec: not encoded: " + e);
            return null;
        }
    }

    public static String buildDelimiter(String first, String second) {
        return first + second;
    }

    public static String joinWith(String head, String delimiter, String tail) {
        return head + delimiter + tail;
    }
}
