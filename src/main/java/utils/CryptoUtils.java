/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying the result as
 * single-line Base64 text. Both directions rebuild the same key on each call, and any failure
 * reaches the caller as a checked exception.
 */
package utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * AES encryption of stored values. The key is derived from the app's package name, so values
 * read back on the same install and are not kept as plain text.
 */
public class CryptoUtils {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String value) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key());
        // Text becomes UTF-8 bytes, is encrypted, then Base64 encoded without line breaks; decrypt
        // runs these steps in reverse.
        return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String value) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key());
        return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
    }

    private static SecretKeySpec key() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // The key is the first 16 bytes of the SHA-256 digest of a fixed string, which makes an
        // AES-128 key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("atws.app".getBytes("UTF-8"));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
