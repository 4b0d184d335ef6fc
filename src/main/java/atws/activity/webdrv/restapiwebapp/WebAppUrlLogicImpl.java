package atws.activity.webdrv.restapiwebapp;

import atws.shared.persistent.AppSettings;
import atws.shared.web.WebAppDataHolder;
import browser.BrowserLauncher;

/**
 * The address of a web app from its data: the page of its SSO action, else its path on the web
 * apps' base address with its query.
 */
public class WebAppUrlLogicImpl extends RestWebAppUrlLogic {

    public WebAppUrlLogicImpl(WebAppDataHolder data, RestWebAppBase subscription) {
        super(subscription, data);
    }

    @Override
    public String url() {
        WebAppDataHolder data = data();
        if (data.ssoAction() != null) {
            return BrowserLauncher.urlOf(data.ssoAction());
        }
        String query = data.query();
        return AppSettings.instance.getBaseUrl("WEBAPPS") + "/" + data.path() + (query == null || query.isEmpty() ? "" : "?" + query);
    }
}
