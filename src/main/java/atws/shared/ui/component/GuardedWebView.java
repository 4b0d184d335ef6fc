package atws.shared.ui.component;

import android.webkit.CookieManager;

/**
 * The app's web views.
 */
public class GuardedWebView {
    /**
     * Web apps saved in the app's files keep their cookies.
     */
    @SuppressWarnings("deprecation")
    public static void setAcceptFileSchemeCookies() {
        CookieManager.setAcceptFileSchemeCookies(true);
    }
}
