package atws.activity.webdrv.restapiwebapp;

import android.app.Activity;

import atws.shared.activity.base.ActivitySubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.persistent.AppSettings;
import atws.shared.web.WebAppDataHolder;

/**
 * The subscription of a web app page: its data and the address its URL logic builds.
 */
public abstract class RestWebAppBase extends ActivitySubscription<Activity> {
    private final WebAppDataHolder m_data;
    private RestWebAppUrlLogic m_urlLogic;

    public RestWebAppBase(BaseSubscription.SubscriptionKey key, WebAppDataHolder data) {
        super(key);
        m_data = data;
    }

    public abstract RestWebAppUrlLogic createUrlLogic();

    public RestWebAppUrlLogic urlLogic() {
        if (m_urlLogic == null) {
            m_urlLogic = createUrlLogic();
        }
        return m_urlLogic;
    }

    public WebAppDataHolder getWebAppData() {
        return m_data;
    }

    /**
     * The SSO address that the page simulates; null for none.
     */
    public void setSimulateSsoBaseUrl(String url) {
        AppSettings.instance.setSimulateSsoBaseUrl(url);
    }

    /**
     * Stops the subscription; the page's address is built anew.
     */
    public void resetSubscription(boolean resubscribe) {
        unsubscribe();
        m_urlLogic = null;
        if (resubscribe) {
            subscribe();
        }
    }
}
