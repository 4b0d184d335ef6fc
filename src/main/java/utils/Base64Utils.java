package utils;

import android.util.Base64;

public class Base64Utils {
    /**
     * Line breaks and other white space in the input are skipped.
     */
    public static byte[] decode(byte[] base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
