package login;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import android.util.Base64;

/**
 * Keeps credentials in memory in an obscured form: XOR with a key made at random for this process,
 * then Base64. Null stays null.
 */
public class CredentialsObfuscator {
    private static final byte[] KEY = new byte[32];

    static {
        new SecureRandom().nextBytes(KEY);
    }

    public static String obscure(String value) {
        return value == null ? null : Base64.encodeToString(xor(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String reveal(String obscured) {
        return obscured == null ? null : new String(xor(Base64.decode(obscured, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return result;
    }
}
