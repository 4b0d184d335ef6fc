/*
 * Part of the stand-in trading server (see TradingServer): the accounts' permission to trade
 * options. Not the broker's server.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A user whose features (users.csv) name "options" may trade options ("granted"). Another may ask
 * for the permission ("none"); once asked, the request waits for review ("pending") for as long
 * as the server runs.
 */
public class OptionsPermissions {
    private final Set<String> m_requested = ConcurrentHashMap.newKeySet();

    /**
     * The state of the user's account, or of its request when the request's "action" is
     * "request".
     */
    public Map<String, String> reply(String[] user, Map<String, String> request) {
        Map<String, String> reply = new LinkedHashMap<>();
        String account = user[2];
        boolean granted = java.util.Arrays.asList(user[7].split(";")).contains("options");
        if (!granted && "request".equals(request.get("action"))) {
            m_requested.add(account);
        }
        reply.put("state", granted ? "granted" : m_requested.contains(account) ? "pending" : "none");
        return reply;
    }
}
