/*
 * Stand-in for the maker's authentication library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.auth2;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts tokens with AES-GCM under a key made when the manager is created and kept only in
 * memory; the cipher text starts with its IV.
 */
public class TokenManager {
    private static final int IV_BYTES = 12;

    private final SecretKey m_key;

    public TokenManager() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            m_key = generator.generateKey();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public SessionToken encrypt(byte[] data, XYZSessionTokenType tokenType) {
        try {
            byte[] iv = new byte[IV_BYTES];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, m_key, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(data);
            byte[] result = new byte[IV_BYTES + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_BYTES);
            System.arraycopy(encrypted, 0, result, IV_BYTES, encrypted.length);
            return new SessionToken(result, tokenType);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The plain token, or null when the data was not encrypted by this manager or was altered.
     */
    public SessionToken decrypt(SessionToken token) {
        byte[] data = token.getData();
        if (data == null || data.length <= IV_BYTES) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, m_key, new GCMParameterSpec(128, data, 0, IV_BYTES));
            return new SessionToken(cipher.doFinal(data, IV_BYTES, data.length - IV_BYTES), token.getTokenType());
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
