package applinks;

import android.net.Uri;

import java.util.List;
import java.util.Map;

/**
 * Web links into the app: "/tool/<id>" opens a tool after the start.
 */
public class AppLinkHandler {
    public static final AppLinkHandler instance = new AppLinkHandler();

    public void handle(Uri link, Map<String, String> params) {
        List<String> segments = link.getPathSegments();
        if (segments.size() == 2 && "tool".equals(segments.get(0))) {
            params.put("tool", segments.get(1));
        }
    }
}
