package atws.activity.webdrv.restapiwebapp;

import atws.shared.persistent.AppSettings;
import atws.shared.web.WebAppDataHolder;

/**
 * Builds the address of a web app's page.
 */
public abstract class RestWebAppUrlLogic {
    private final RestWebAppBase m_subscription;
    private final WebAppDataHolder m_data;

    public RestWebAppUrlLogic(RestWebAppBase subscription, WebAppDataHolder data) {
        m_subscription = subscription;
        m_data = data;
    }

    public RestWebAppBase subscription() {
        return m_subscription;
    }

    public WebAppDataHolder data() {
        return m_data;
    }

    public abstract String url();

    public String getUrl() {
        return url();
    }

    /**
     * The web apps' base address.
     */
    public String getBaseUrl() {
        return AppSettings.instance.getBaseUrl("WEBAPPS");
    }

    /**
     * The address as the log shows it: nothing private in it.
     */
    public String obfuscate(String url) {
        return url;
    }

    /**
     * The address could not be made.
     */
    public static class URLComposeException extends Exception {
        public URLComposeException(String message) {
            super(message);
        }
    }

    /**
     * What the URL logic reads of its web app.
     */
    public interface UrlLogicContext {
        WebAppDataHolder getWebAppData();
    }
}
