package control;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The exchanges whose market data the server does not give the user without a permission: their
 * quotes are checked before they show.
 */
public class ExchangeUtils {
    private static final Set<String> s_unpermitted = ConcurrentHashMap.newKeySet();

    /**
     * The server's answer for the session's user.
     */
    public static void setUnpermittedExchanges(Collection<String> exchanges) {
        s_unpermitted.clear();
        s_unpermitted.addAll(exchanges);
    }

    public static boolean requiresPermissionCheck(String exchange) {
        return s_unpermitted.contains(exchange);
    }
}
