package text;

import java.io.File;
import java.util.Collection;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * A text, such as a label's, that is neither null nor empty.
     */
    public static boolean isNotEmpty(CharSequence s) {
        return s != null && s.length() > 0;
    }

    public static boolean isEmpty(String[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(java.util.Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    /**
     * Equal texts in any case; two nulls are equal.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isEqual(String a, String b) {
        return areEqual(a, b);
    }

    /**
     * The two are the same account, by its id; two nulls are too.
     */
    public static boolean isSameAccount(account.Account a, account.Account b) {
        return a == null || b == null ? a == b : areEqual(a.getAccountId(), b.getAccountId());
    }

    public static boolean equals(String a, String b) {
        return areEqual(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Null becomes the empty string.
     */
    public static String notNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Resolves "." and ".." and doubled separators, so "/a/./b/../c" gives "/a/c".
     */
    public static String normalizePath(String path) {
        return path == null ? null : new File(path).toPath().normalize().toString();
    }

    public static boolean allNotEmpty(String... values) {
        for (String value : values) {
            if (isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    public static boolean stringsDiffer(String a, String b) {
        return !areEqual(a, b);
    }

    public static boolean objectsDiffer(Object a, Object b) {
        return !areEqual(a, b);
    }
}
