package webdrv;

import android.webkit.CookieManager;
import android.webkit.WebStorage;

/**
 * What the web apps left in the app's web views: their storage and cookies.
 */
public class WebCache {
    public static void clear() {
        WebStorage.getInstance().deleteAllData();
        CookieManager.getInstance().removeAllCookies(null);
    }
}
