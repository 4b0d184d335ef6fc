package atws.activity.webdrv.restapiwebapp;

import atws.shared.persistent.AppSettings;
import atws.shared.web.WebAppDataHolder;
import browser.BrowserLauncher;

/**
 * The address of a web app from its data: the page of its SSO action, else its path on the web
 * apps' base address.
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
        return AppSettings.instance.getBaseUrl("WEBAPPS") + "/" + data.path();
    }
}
