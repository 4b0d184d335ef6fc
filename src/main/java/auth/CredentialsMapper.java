/*
 * Turns credentials into the ordered fields of a login request.
 */
package auth;

import java.util.LinkedHashMap;
import java.util.Map;

import login.Credentials;

/**
 * The fields of the login request that carry the credentials.
 */
public class CredentialsMapper {
    public static Map<String, String> map(Credentials credentials) {
        // Insertion order keeps the fields as user, password, then second factor.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("user", credentials.getUsername());
        fields.put("password", credentials.getPassword());
        // The second-factor field is left out entirely when the credentials have none.
        if (credentials.getSecondFactor() != null) {
            fields.put("secondFactor", credentials.getSecondFactor());
        }
        return fields;
    }
}
