/*
 * Stand-in for the maker's authentication library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.auth2;

/**
 * A key encrypted for one user: the user, the salt of the password key and the cipher text,
 * stored as "user:salt:cipher" with each part in Base64.
 */
public class EncryptedKey {
    final String user;
    final byte[] salt;
    final byte[] cipherText;

    EncryptedKey(String user, byte[] salt, byte[] cipherText) {
        this.user = user;
        this.salt = salt;
        this.cipherText = cipherText;
    }

    public EncryptedKey(String encoded) {
        String[] parts = encoded.split(":", -1);
        java.util.Base64.Decoder decoder = java.util.Base64.getDecoder();
        user = new String(decoder.decode(parts[0]), java.nio.charset.StandardCharsets.UTF_8);
        salt = decoder.decode(parts[1]);
        cipherText = decoder.decode(parts[2]);
    }

    public String encode() {
        java.util.Base64.Encoder encoder = java.util.Base64.getEncoder();
        return encoder.encodeToString(user.getBytes(java.nio.charset.StandardCharsets.UTF_8)) + ":"
                + encoder.encodeToString(salt) + ":" + encoder.encodeToString(cipherText);
    }

    /**
     * Names the user only; the key stays out of logs.
     */
    @Override
    public String toString() {
        return "EncryptedKey[user=" + user + ", " + cipherText.length + " bytes]";
    }
}
