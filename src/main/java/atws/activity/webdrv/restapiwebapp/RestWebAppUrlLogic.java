package atws.activity.webdrv.restapiwebapp;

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
}
