package ibkeymodel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * What the authenticator's checks compute, and what they conclude.
 */
public class SecurityUtils {
    /**
     * The SHA-256 of the verification code and its timestamp, in hex, that proves the code was
     * read on this device.
     */
    public static String verificationHash(String code, String timestamp) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((code + ":" + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The outcome of a verification: success, or an error with its message.
     */
    public static class VerificationResult {
        private final String m_errorMessage;

        private VerificationResult(String errorMessage) {
            m_errorMessage = errorMessage;
        }

        public static VerificationResult ok() {
            return new VerificationResult(null);
        }

        public static VerificationResult error(String message) {
            return new VerificationResult(message);
        }

        public boolean isError() {
            return m_errorMessage != null;
        }

        public String errorMessage() {
            return m_errorMessage;
        }
    }
}
