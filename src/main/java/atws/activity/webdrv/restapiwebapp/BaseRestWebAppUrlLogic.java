package atws.activity.webdrv.restapiwebapp;

import account.Account;
import atws.shared.persistent.AppSettings;
import atws.shared.web.WebAppDataHolder;
import webdrv.RestWebAppType;
import webdrv.WebAppUrl;

/**
 * The address of a web app of a type: its page on the web apps' base address, with the account
 * where the app uses one; a page not loaded yet is asked for with loading=true.
 */
public class BaseRestWebAppUrlLogic extends RestWebAppUrlLogic {
    private final RestWebAppType m_type;

    public BaseRestWebAppUrlLogic(RestWebAppBase subscription, RestWebAppType type, WebAppDataHolder data) {
        super(subscription, data);
        m_type = type;
    }

    public RestWebAppType type() {
        return m_type;
    }

    public Account account() {
        return null;
    }

    public boolean useAccount() {
        return false;
    }

    public WebAppUrl url(boolean pageLoaded) {
        StringBuilder url = new StringBuilder(AppSettings.instance.getBaseUrl("WEBAPPS")).append('/').append(m_type.codeName());
        String separator = "?";
        Account account = useAccount() ? account() : null;
        if (account != null) {
            url.append(separator).append("acctId=").append(account.getAccountId());
            separator = "&";
        }
        if (!pageLoaded) {
            url.append(separator).append("loading=true");
        }
        return new WebAppUrl(url.toString());
    }

    @Override
    public String url() {
        return url(false).url();
    }
}
