/*
 * Abstract list storage whose encrypt and decrypt hooks delegate to CryptoUtils, leaving entry
 * encoding and the storage name to subclasses.
 */
package atws.shared.persistent;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import text.StringUtils;
import utils.CryptoUtils;

public abstract class EncryptedPersistentStorage<T> extends ListPersistentStorage<T> {

    public EncryptedPersistentStorage(String storageName) {
        super(storageName);
    }

    @Override
    public String decrypt(String value) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return CryptoUtils.decrypt(value);
    }

    @Override
    public String encrypt(String value) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Null is mapped through StringUtils.notNull before encryption, while decrypt passes its
        // input unchanged; all crypto and encoding exceptions propagate to the caller.
        return CryptoUtils.encrypt(StringUtils.notNull(value));
    }
}
