package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * The stand-in server's web app pages: each web app (news, discover, rating, markets, tax
 * optimizer, contract chart, the welcome page's about and sign-up pages) answers with its
 * page, whose script posts the page's messages to the app's bridge "AndroidApp" and
 * takes the app's messages; an unknown app is not found.
 */
public class WebAppPages {
    private static final Map<String, String> TITLES = Map.of(
            "news", "News", "discover", "Discover", "rating", "Rate the app", "markets", "Markets", "taxOptimizer", "Tax optimizer", "tradingView", "Chart",
            "about", "Why Broker?", "signup_individual", "Individual account", "signup_joint", "Joint account", "signup_unknown", "Sign Up");

    public static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/webapps/".length());
        String app = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
        String title = TITLES.get(app);
        if (title == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] page = ("<html><head><title>" + title + "</title><script>"
                + "function post(m){if(window.AndroidApp){AndroidApp.postMessage(JSON.stringify(m));}}"
                + "window.addEventListener('message',function(e){document.getElementById('last').textContent=JSON.stringify(e.data);});"
                + "</script></head><body><h1>" + title + "</h1><p id=\"last\"></p></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, page.length);
        exchange.getResponseBody().write(page);
        exchange.close();
    }
}
