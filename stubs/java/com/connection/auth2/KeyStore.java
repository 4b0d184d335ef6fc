/*
 * Stand-in for the maker's authentication library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.auth2;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the keys of a user with a key derived from the user name and password (PBKDF2, then
 * AES-GCM).
 */
public class KeyStore {
    private static final int IV_BYTES = 12;

    public EncryptedKey encryptPstKey(byte[] key, String user, String password) throws GeneralSecurityException {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        byte[] iv = new byte[IV_BYTES];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, passwordKey(user, password, salt), new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(key);
        byte[] cipherText = new byte[IV_BYTES + encrypted.length];
        System.arraycopy(iv, 0, cipherText, 0, IV_BYTES);
        System.arraycopy(encrypted, 0, cipherText, IV_BYTES, encrypted.length);
        return new EncryptedKey(user, salt, cipherText);
    }

    private static SecretKeySpec passwordKey(String user, String password, byte[] salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec((user + "\u0000" + password).toCharArray(), salt, 10000, 128);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }
}
