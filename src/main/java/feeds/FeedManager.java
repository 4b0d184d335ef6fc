package feeds;

import java.util.LinkedHashMap;
import java.util.Map;

import control.AppContext;

/**
 * The news feeds of the session: subscribed at each live login.
 */
public class FeedManager {
    private static final FeedManager INSTANCE = new FeedManager();

    public static FeedManager instance() {
        return INSTANCE;
    }

    public void subscribe() {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "feeds");
        AppContext.instance().sendRequest(request, response -> { });
    }
}
