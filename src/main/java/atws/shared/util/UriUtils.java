package atws.shared.util;

public class UriUtils {
    /**
     * The schemes of the app's own files.
     */
    public static boolean isSupportedScheme(String scheme) {
        return "file".equals(scheme) || "content".equals(scheme);
    }
}
