package atws.activity.webdrv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;

/**
 * What a web app's page does under test: its script posts messages through the web view's bridge.
 */
public final class WebAppPages {
    private WebAppPages() {
    }

    public static void post(WebDrivenFragment<?> page, String message) throws Exception {
        Object bridge = shadowOf(page.webView()).getJavascriptInterface("AndroidApp");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The address the page loaded.
     */
    public static String loadedUrl(WebDrivenFragment<?> page) {
        return shadowOf(page.webView()).getLastLoadedUrl();
    }

    /**
     * The last message the app posted to the page.
     */
    public static String lastSent(WebDrivenFragment<?> page) {
        return shadowOf(page.webView()).getLastEvaluatedJavascript();
    }
}
