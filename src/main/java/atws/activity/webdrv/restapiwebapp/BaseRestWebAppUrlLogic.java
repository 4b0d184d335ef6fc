package atws.activity.webdrv.restapiwebapp;

import java.util.Map;

import account.Account;
import atws.shared.web.WebAppDataHolder;
import control.AppContext;
import ssoserver.RestWebAppSsoParamsMgr;
import text.StringUtils;
import utils.SsoDefaults;
import webdrv.RestWebAppType;
import webdrv.WebAppUrl;
import webdrv.WebApps;

/**
 * The address of one of the server's web apps: the address the session has for it, else its code
 * name on the web apps' base address; then the page's path (after "#/" where the app routes by
 * hash), its query and the parameters the app needs.
 */
public class BaseRestWebAppUrlLogic extends RestWebAppUrlLogic {
    private final RestWebAppType m_type;

    public BaseRestWebAppUrlLogic(RestWebAppUrlLogic.UrlLogicContext context, RestWebAppType type, WebAppDataHolder data) {
        super((RestWebAppBase) context, data);
        m_type = type;
    }

    public RestWebAppType type() {
        return m_type;
    }

    @Override
    public String getBaseUrl() {
        String url = WebApps.find(m_type);
        return url != null ? url : super.getBaseUrl() + "/" + m_type.codeName();
    }

    /**
     * A copy of the data with the web app's address.
     */
    public WebAppDataHolder prepareWebAppData(WebAppDataHolder data) {
        WebAppDataHolder res = new WebAppDataHolder();
        if (data != null) {
            res.setPath(data.path()).setQuery(data.query()).setSsoAction(data.ssoAction());
        }
        return res.setUrl(getBaseUrl());
    }

    public boolean requiresAccount() {
        return true;
    }

    public boolean requiresSso() {
        return false;
    }

    public boolean usesHashRouting() {
        return false;
    }

    public boolean isSearchable() {
        return false;
    }

    public boolean openInBottomSheet() {
        return false;
    }

    public boolean allowsCache() {
        return false;
    }

    /**
     * The languages of the page, comma-separated; null for the page's own.
     */
    public String getLanguages() {
        return null;
    }

    public Integer getConId() {
        return null;
    }

    public Account getAccount() {
        return AppContext.instance().currentAccount();
    }

    public StringBuilder composeURL(RestWebAppSsoParamsMgr.SsoParams ssoParams) {
        WebAppDataHolder data = prepareWebAppData(data());
        StringBuilder url = new StringBuilder(data.getUrl());
        String path = data.path();
        if (StringUtils.isNotEmpty(path)) {
            if (!(url.toString().endsWith("/"))) {
                url.append('/');
            }
            url.append(path);
        }
        if (StringUtils.isNotEmpty(data.query())) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(data.query());
        }
        if (requiresSso() && ssoParams != null) {
            for (Map.Entry<String, String> param : ssoParams.params().entrySet()) {
                SsoDefaults.appendParam(url, param.getKey(), param.getValue());
            }
        }
        SsoDefaults.appendParam(url, "lang", getLanguages());
        if (isSearchable()) {
            SsoDefaults.appendParam(url, "searchable", "true");
        }
        Account account = useAccount() ? account() : null;
        if (account != null) {
            SsoDefaults.appendParam(url, "acctId", account.getAccountId());
        }
        if (getConId() != null) {
            SsoDefaults.appendParam(url, "conid", String.valueOf(getConId()));
        }
        return url;
    }

    public Account account() {
        return getAccount();
    }

    public boolean useAccount() {
        return requiresAccount();
    }

    /**
     * The address; a page not loaded yet is asked for with loading=true.
     */
    public WebAppUrl url(boolean pageLoaded) {
        StringBuilder url = new StringBuilder(url());
        if (!pageLoaded) {
            SsoDefaults.appendParam(url, "loading", "true");
        }
        return new WebAppUrl(url.toString());
    }

    @Override
    public String url() {
        return composeURL(RestWebAppSsoParamsMgr.ssoParams()).toString();
    }
}
