package portfolioweb;

import account.Account;
import atws.activity.webdrv.restapiwebapp.RestWebAppBase;
import atws.activity.webdrv.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.persistent.AppSettings;
import atws.shared.web.WebAppDataHolder;
import control.AppContext;
import text.StringUtils;

/**
 * The portfolio web app's address: the simulated SSO address when one is set, else the web apps'
 * base address from the settings, then the app's path and the current account.
 */
public class PortfolioUrlLogic extends RestWebAppUrlLogic {
    public static final String DEFAULT_BASE_URL = "https://www.broker-portal.example/webapps";

    public PortfolioUrlLogic(RestWebAppBase subscription, WebAppDataHolder data) {
        super(subscription, data);
    }

    @Override
    public String url() {
        String base = AppSettings.instance.getSimulateSsoBaseUrl();
        if (StringUtils.isEmpty(base)) {
            base = AppSettings.instance.getBaseUrl("WEBAPPS");
        }
        if (StringUtils.isEmpty(base)) {
            base = DEFAULT_BASE_URL;
        }
        Account account = AppContext.instance().currentAccount();
        String path = data() == null || StringUtils.isEmpty(data().path()) ? "portfolio" : data().path();
        return base + "/" + path + (account == null ? "" : "?account=" + account.getAccountId());
    }
}
