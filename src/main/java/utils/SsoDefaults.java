package utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SSO parameters the server gives the session, as "key=value" pairs joined by "&"; every SSO
 * action sends them.
 */
public class SsoDefaults {
    private static String s_value;

    public static String value() {
        return s_value;
    }

    public static void value(String value) {
        s_value = value;
    }

    /**
     * The query parameters of the uri; a repeated one keeps its first value.
     */
    public static Map<String, String> parseQueryMap(android.net.Uri uri) {
        Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /**
     * Adds the parameter, its value URL-encoded, to the address's query; a null value adds
     * nothing.
     */
    public static void appendParam(StringBuilder url, String name, String value) {
        if (value == null) {
            return;
        }
        url.append(url.indexOf("?") < 0 ? '?' : '&').append(name).append('=').append(android.net.Uri.encode(value));
    }

    /**
     * As appendParam, with the value encoded (Base64) so the address does not show it as text.
     */
    public static void appendMaskedParam(StringBuilder url, String name, String value) {
        appendParam(url, name, CredentialCodec.encode(value));
    }

    public static Map<String, String> getDefaults() {
        Map<String, String> defaults = new HashMap<>();
        if (s_value != null) {
            for (String pair : StringSplitter.split(s_value, "&")) {
                List<String> keyValue = StringSplitter.split(pair, "=");
                if (keyValue.size() == 2) {
                    defaults.put(keyValue.get(0), keyValue.get(1));
                }
            }
        }
        return defaults;
    }
}
