package ssoserver;

import android.app.Activity;

import atws.shared.activity.login.LanguageUtil;
import atws.shared.app.AppContext;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ThemeManager;

import resources.StringResources;

import control.AppFeatures;

import activity.ActivityTracker;

import actions.ActionKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ssolinks.SsoLink;

import resources.StringIds;

import utils.AppLogger;
import text.StringUtils;

import utils.LoggerFactory;
import utils.SsoDefaults;
import utils.StringSplitter;

/**
 * SSO data holder class.
 * Represents an action for the SSO server plus its service, parameters and target.
 */
public class SsoAction implements Serializable {
    public static final LoggerFactory LOG = new LoggerFactory("SsoAction");

    /**
     * This is declared before the action constants so the list exists when their constructors add
     * to it. Only the three-argument boolean constructor adds entries, and every two- and
     * three-string constructor passes through it; the static block adds three more. Actions made
     * by other constructors, such as those from fromUrl or copy, are never listed.
     */
    public static final List<SsoAction> ACTIONS = new ArrayList<>();

    /**
     * Its service is null; isReadOnly compares against this instance's key.
     */
    public static SsoAction TA_MOBILE_READONLY = new SsoAction("TA_MOBILE_READONLY", null);

    public static SsoAction TA_MARKET_DATA = new SsoAction("TA_MARKET_DATA", "AM.LOGIN");
    public static SsoAction WEB_APP_ACTION = new SsoAction("WEB_APP_ACTION", "AM.LOGIN");
    public static SsoAction CQE_LOGIN = new SsoAction("CQE.LOGIN", "AM.LOGIN");

    /**
     * Key and action differ here: updateLink matches links by the key, while the action sent is
     * ACCT_MGMT_MAIN. The six-argument constructor does not register, so the static block adds it
     * to ACTIONS.
     */
    public static SsoAction PEND_ACC_COMPLETE_IB_APP = new SsoAction(
            "PEND_ACC_COMPLETE_IB_APP", "ACCT_MGMT_MAIN", null, true, null, false
    );

    public static SsoAction OPEN_PLUS_PEND_COMPLETE_IB_APP = new SsoAction(
            "OPEN_PLUS_PEND_COMPLETE_IB_APP", "OPEN_PLUS_PEND_COMPLETE_IB_APP", null, true, null, false
    );

    public static SsoAction APP_COMPLETE = new SsoAction(
            "APP_COMPLETE", null, null, true, null, false
    );

    /**
     * The third string becomes activityName, which findActivityName returns for the action
     * LORVAVIA_HELP_TOOL.
     */
    public static SsoAction LORVAVIA_HELP_TOOL = new SsoAction("LORVAVIA_HELP_TOOL", "LORVAVIA.UTL", StringResources.getString(StringIds.HELP_TEXT));

    /**
     * Four-argument form: login not required, no params, not added to ACTIONS. The chained setter
     * returns the same instance, so the field holds the disabled action.
     */
    public static SsoAction QR_CODE_ACTIVATE = new SsoAction("QR_CODE_ACTIVATE", null, false, null).setEnabled(false);

    public static SsoAction FEEDBACK = new SsoAction("FEEDBACK", null).setEnabled(false);
    public static SsoAction ACCOUNT_SETTINGS = new SsoAction("ACCOUNT_SETTINGS", "AM.LOGIN",
            StringResources.getString(StringIds.ACCOUNT_SETTINGS_TEXT));

    /**
     * Key and action are both AccountSettings, and the static block adds a config parameter. It is
     * not listed in ACTIONS.
     */
    public static SsoAction ACCOUNT_SETTINGS_LEGACY = new SsoAction("AccountSettings", "AM.LOGIN", true, null);

    public static SsoAction EMAIL_VERIFICATION = new SsoAction("EMAIL_VERIFICATION", "AM.LOGIN");

    public static SsoAction IMPACT_IB_TO_IA = new SsoAction("IMPACT_IB_TO_IA", "AM.LOGIN").setEnabled(false);
    /**
     * The five-argument constructor copies the given empty map, so params starts empty. This
     * action is not listed in ACTIONS either.
     */
    public static SsoAction IMPACT_INVEST = new SsoAction("IMPACT_INVEST", "AM.LOGIN", true, new HashMap<>(), StringResources.getString(StringIds.IMPACT_INVEST_TEXT))
            .setEnabled(false);

    public static final SsoAction SETTINGS = new SsoAction("Settings", "AM.LOGIN");
    public static final SsoAction TA_TRADE_PERM = new SsoAction("TA_TRADE_PERM", "AM.LOGIN");
    public static final SsoAction TA_FUND_ACCOUNT = new SsoAction("TA_FUND_ACCOUNT", "AM.LOGIN");
    public static final SsoAction CS_WEB_TICKET = new SsoAction("CS_WEB_TICKET", "AM.LOGIN", true, null, StringResources.getString(StringIds.HELP_TEXT));
    public static final SsoAction VIEW_TRANS_HISTORY = new SsoAction("VIEW_TRANS_HISTORY", "AM.LOGIN");
    public static final SsoAction TA_TRADE_PERM_BETA = new SsoAction("TA_TRADE_PERM_BETA", "AM.LOGIN");
    public static final SsoAction CLOSE_ACCOUNT = new SsoAction("CLOSE_ACCOUNT", "AM.LOGIN");
    public static final SsoAction EVENT_TRADER = new SsoAction("EVENT_TRADER", "AM.LOGIN");
    public static final SsoAction CRYPTO = new SsoAction("CRYPTO", "AM.LOGIN", StringResources.getString(StringIds.CRYPTO_TEXT));
    public static final SsoAction IPO_SUBSCRIPTION = new SsoAction("IpoSubscription", "AM.LOGIN", StringResources.getString(StringIds.IPO_TEXT));
    public static final SsoAction RECURR_INV = new SsoAction("RECURR_INV", "AM.LOGIN", ActionKeys.getKey(ActionKeys.RECURR_INV));

    static {
        // These three are built with the six-argument constructor, which does not register, so
        // they are added here by hand.
        ACTIONS.add(PEND_ACC_COMPLETE_IB_APP);
        ACTIONS.add(OPEN_PLUS_PEND_COMPLETE_IB_APP);
        ACTIONS.add(APP_COMPLETE);

        // A copy of the defaults. Each addParams copies the entries into that action's own map, so
        // later changes to one action's params do not reach the others.
        HashMap<String, String> commonDefaults = new HashMap<>(SsoDefaults.getDefaults());

        EMAIL_VERIFICATION.addParams(commonDefaults);

        PEND_ACC_COMPLETE_IB_APP.addParams(commonDefaults);
        OPEN_PLUS_PEND_COMPLETE_IB_APP.addParams(commonDefaults);
        APP_COMPLETE.addParams(commonDefaults);

        Map<String, String> acountSettingsParams = new HashMap<>();
        acountSettingsParams.put("config", "VirtualFxPortfolioTracking");
        ACCOUNT_SETTINGS_LEGACY.addParams(acountSettingsParams);
    }

    /**
     * Matched against SsoLink keys in updateLink and compared in equals; it cannot change after
     * construction.
     */
    public final String key;
    /**
     * Not final, because updateLink may replace it with the action parameter of a server link.
     */
    public String action;
    public final String service;
    public final boolean requiresLogin;
    /**
     * Each instance owns its own map, and constructors copy the given entries instead of keeping
     * the caller's map.
     */
    public final Map<String, String> params = new HashMap<>();
    /**
     * When true, updateLink takes the link URL even if it is not http or https.
     */
    public final boolean directUrl;

    public String url;
    public String activityName;
    public Class<? extends Activity> activityClass;
    public boolean enabled = true;
    public boolean webAccess = true;
    public SsoActionBrowserType browserType = SsoActionBrowserType.INTERNAL;
    public boolean showProgressDialog = true;

    public SsoAction(String action, String service) {
        this(action, service, null);
    }

    public SsoAction(String action, String service, String activityName) {
        // The chain through the boolean constructor puts this instance in ACTIONS before
        // activityName is set. Because the list holds the same object, findActivityName still sees
        // the name.
        this(action, service, false);
        this.activityName = activityName;
    }

    public SsoAction(String action, String service, boolean directUrl) {
        // Key and action are the same string, login is required, and params start empty.
        this(action, action, service, true, null, directUrl);
        ACTIONS.add(this);
    }

    public SsoAction(String action, String service, boolean requiresLogin, Map<String, String> params) {
        this(action, action, service, requiresLogin, params, false);
    }

    public SsoAction(String key, String service, boolean requiresLogin, Map<String, String> params, String activityName) {
        this(key, key, service, requiresLogin, params, false);
        this.activityName = activityName;
    }

    /**
     * All other constructors end here. It stores the fields and copies params but never registers
     * the instance.
     */
    public SsoAction(String key, String action, String service, boolean requiresLogin, Map<String, String> params, boolean directUrl) {
        this.key = key;
        this.action = action;
        this.service = service;
        this.requiresLogin = requiresLogin;
        // Null params are allowed and leave the map empty.
        if (params != null) {
            this.params.putAll(params);
        }
        this.directUrl = directUrl;
    }

    /**
     * putParam keeps the result only when it has exactly two items.
     */
    public static List parseParam(String param) {
        return StringSplitter.split(param, "=");
    }

    public static void putParam(Map params, String url, String sso, List pair) {
        // Only exact name and value pairs are stored, and a repeated name overwrites the earlier
        // value. Anything else is logged, using the url if present and otherwise the raw string,
        // and then skipped.
        if (pair.size() == 2) {
            params.put(pair.get(0), pair.get(1));
        } else {
            LOG.err(".parseSsoParams Encountered problem parsing SSO params: "
                    + BaseUIUtil.toLogString(((StringUtils.isNotEmpty(url)) ? url : sso)));
        }
    }

    public static void parseSsoParams(String url, Map<String, String> params, String sso) {
        // Every '?' is turned into '&' before splitting. So in 'x?action=A&service=S' the leading
        // 'x' is handled like any other piece and reaches putParam along with the name and value
        // pairs.
        StringSplitter.split(sso.replace('?', "&".charAt(0)), "&")
                .stream()
                .map(SsoAction::parseParam)
                .forEach(pair -> putParam(params, url, sso, pair));
    }

    public static void parseQueryInto(Map<String, String> params, String paramStr) {
        // No url is given, so log messages for bad pieces show the parameter string itself.
        parseSsoParams(null, params, paramStr);
    }

    /**
     * Check given SsoAction.
     *
     * @param action SsoAction to check.
     * @return true if given action is not null and enabled.
     */
    public static boolean isActionEnabled(SsoAction action) {
        return action != null && action.isEnabled();
    }

    /**
     * @return SSO URL to authenticate.
     */
    public static String getAuthUrl(SsoAction action) {
        // Only the CRYPTO action uses the fixed portal address; any other action, including null,
        // gets the app's default URL.
        return StringUtils.areEqual(SsoAction.CRYPTO, action) ?
                "https://www.broker-portal.example/sso/AuthenticateTWS" : AppContext.instance().getDefaultUrl();
    }

    public static void updateLinks(List<SsoLink> links) {
        // Only actions in ACTIONS receive server links; actions built elsewhere keep their
        // settings.
        for (SsoAction sMap : ACTIONS) {
            sMap.updateLink(links);
        }
    }

    public static boolean isCloseAccount(String url) {
        if (!AppFeatures.isSsoEnabled()) {
            // When SSO is turned off, every URL counts as close-account.
            return true;
        } else {
            SsoAction actionParams = fromUrl(url, null);
            return CLOSE_ACCOUNT.equals(actionParams);
        }
    }

    public static SsoAction fromUrl(String url, String activityName) {
        SsoAction action = null;
        Map<String, String> paramsMap = parseSsoUrl(url);
        String actionName = paramsMap.get("action");
        String serviceName = paramsMap.get("service");
        serviceName = serviceName == null ? "AM.LOGIN" : serviceName;
        if (actionName != null) {
            String webAccess = paramsMap.get("webaccess");
            // Removing these three leaves only the other query entries as the new action's params.
            paramsMap.remove("action");
            paramsMap.remove("service");
            paramsMap.remove("webaccess");
            // The boolean sets requiresLogin, not the webAccess field. It is true when webaccess
            // is missing, empty or exactly "true", and false for any other value such as "false"
            // or "TRUE". A non-empty activityName argument wins; otherwise the name is looked up
            // in ACTIONS and may be null.
            action = new SsoAction(actionName, serviceName,
                    !StringUtils.isNotEmpty(webAccess) || Boolean.TRUE.toString().equals(webAccess),
                    paramsMap,
                    StringUtils.isNotEmpty(activityName) ? activityName : findActivityName(actionName)
            );
        } else {
            // With no action the result is null.
            AppLogger.warn("SSO parameter 'action' is missing in '" + url + "'");
        }
        return action;
    }

    public static SsoAction createExternalEventTrader() {
        // It works on a copy so the shared EVENT_TRADER keeps its internal browser type.
        return SsoAction.EVENT_TRADER.copy().setBrowserType(SsoActionBrowserType.EXTERNAL);
    }

    public static String findActivityName(String action) {
        for (SsoAction ssoMap : ACTIONS) {
            // The first listed action with a matching action name wins, and the comparison uses
            // the current action name, which updateLink may have changed.
            if (StringUtils.areEqual(ssoMap.getAction(), action)) {
                return ssoMap.getActivityName();
            }
        }
        return null;
    }

    public static Map<String, String> parseSsoUrl(String ssoString) {
        Map<String, String> paramsMap = new HashMap<>();

        if (isSsoUrl(ssoString)) {
            // The scheme is cut off by length, so an uppercase prefix is removed the same way.
            parseSsoParams(ssoString, paramsMap, ssoString.substring("sso://".length()));
        }
        return paramsMap;
    }

    public static boolean isAmLoginService(String str) {
        return "AM.LOGIN".equals(str);
    }

    public static boolean isLoginAction(SsoAction action) {
        // This is an identity check, so a copy or parsed action with the same key does not count.
        return action == PEND_ACC_COMPLETE_IB_APP || action == OPEN_PLUS_PEND_COMPLETE_IB_APP;
    }

    public static boolean isHttpUrl(String url) {
        return StringUtils.isNotEmpty(url) && url.matches("^(http|https)://.*$");
    }

    public static boolean isSsoUrl(String ssoUrl) {
        return ssoUrl != null && ssoUrl.toLowerCase().startsWith("sso://");
    }

    public static boolean isWebAppAction(SsoAction action) {
        // Only action names are compared, so any action whose name equals WEB_APP_ACTION's current
        // action counts.
        return action != null && StringUtils.areEqual(WEB_APP_ACTION.getAction(), action.getAction());
    }

    public String getService() {
        return service;
    }

    public SsoAction setWebAccess(boolean webAccess) {
        this.webAccess = webAccess;
        return this;
    }

    public boolean isWebAccess() {
        return webAccess;
    }

    public SsoAction setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public final void updateLink(List<SsoLink> ssoServerLinkList) {
        // Only the first link whose key equals this key is applied. The loop breaks after it, so
        // later links with the same key are ignored.
        for (SsoLink ssoServerLink : ssoServerLinkList) {
            String key = ssoServerLink.getKey();
            if (!this.key.equals(key)) {
                continue;
            }
            String linkUrl = ssoServerLink.getUrl();
            Map<String, String> parsedSsoMap = new HashMap<>();
            // This prefix check is case-sensitive, unlike isSsoUrl. A non-sso link is parsed as a
            // whole, so the parts of an http URL after '?' and '&' become entries too.
            if (linkUrl.startsWith("sso://")) {
                parsedSsoMap = parseSsoUrl(linkUrl);
            } else {
                parseSsoParams(linkUrl, parsedSsoMap, linkUrl);
            }
            String action = parsedSsoMap.get("action");
            // An action entry in the link renames this action and is not kept as a param.
            if (action != null) {
                this.action = action;
                parsedSsoMap.remove("action");
                LOG.log(BaseUIUtil.toLogString(String.format(".updateLink SSO link '%s' action remapped to '%s'", this.key, action)));
            }
            if (!parsedSsoMap.isEmpty()) {
                // The remaining entries are merged into params and overwrite entries with the same
                // name.
                params.putAll(parsedSsoMap);
                LOG.log(BaseUIUtil.toLogString(String.format(".updateLink SSO link '%s' extraParams added: '%s'", this.key, parsedSsoMap)));
            }
            // Direct actions take the link URL whatever its form. Others take it only when it is
            // http or https; otherwise url keeps its earlier value.
            if (isDirect()) {
                url = linkUrl;
                if (LOG.extLogEnabled()) {
                    LOG.log(BaseUIUtil.toLogString(String.format(".updateLink SSO link: action '%s' was updated to use url=%s.", this.key, url)));
                }
            } else if (isHttpUrl(linkUrl)) {
                url = linkUrl;
                if (LOG.extLogEnabled()) {
                    LOG.log(BaseUIUtil.toLogString(String.format(".updateLink SSO link: action '%s' was updated to use (http|https) url=%s.", this.key, url)));
                }
            }
            break;
        }
    }

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    public SsoAction setActivityClass(
            Class<? extends Activity> activityClass
    ) {
        this.activityClass = activityClass;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        boolean areEqual = false;
        // Requires the exact same class plus equal key and action; service, params and url play no
        // part.
        if (o != null && getClass() == o.getClass()) {
            SsoAction that = (SsoAction) o;
            areEqual = StringUtils.areEqual(key, that.key)
                    && StringUtils.areEqual(action, that.action);
        }
        return areEqual;
    }

    /**
     * A read-only session is enough for this action.
     */
    public boolean isReadOnly() {
        // True only when the key equals the read-only action's key, whatever the action name.
        return TA_MOBILE_READONLY.key.equals(key);
    }

    public boolean isDefaultAction() {
        // Uses equals, so copies or parsed actions with the same key and action also count.
        return LORVAVIA_HELP_TOOL.equals(this) || WEB_APP_ACTION.equals(this);
    }

    public SsoAction setBrowserType(SsoActionBrowserType browserType) {
        this.browserType = browserType;
        return this;
    }

    public SsoActionBrowserType getBrowserType() {
        return browserType;
    }

    /**
     * A request of the action in an activity shows the progress there.
     */
    public SsoAction showProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
        return this;
    }

    public SsoAction copy() {
        // The copy gets its own params map holding the same entries, so changing it leaves the
        // original alone. The copy is not added to ACTIONS.
        SsoAction copy = new SsoAction(key, action, service, requiresLogin, params, directUrl);
        copy.url = url;
        copy.activityName = activityName;
        copy.activityClass = activityClass;
        copy.enabled = enabled;
        copy.webAccess = webAccess;
        copy.browserType = browserType;
        copy.showProgressDialog = showProgressDialog;
        copy.params.putAll(params);
        return copy;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public SsoAction addParams(Map<String, String> customParams) {
        params.putAll(customParams);
        return this;
    }

    public String getActivityName() {
        return activityName;
    }

    public SsoAction setActivityName(String activityName) {
        this.activityName = activityName;
        return this;
    }

    public void initParams(String paramsString) {
        // Clears all earlier params, including those set by the static block or updateLink, then
        // adds four fixed entries before any parsing.
        params.clear();
        String theme = ThemeManager.getThemeName(ActivityTracker.instance().getContext());
        params.put("lang", LanguageUtil.getLanguage());
        params.put("IB_THEME", theme);
        params.put("IB_PLATFORM", "android");
        params.put("referrer", "tws-android");

        if (paramsString != null) {
            // The prefixed string only appears in log messages; the raw string is what gets
            // parsed. Parsed entries override the fixed ones, so 'lang=x' replaces the language
            // value.
            parseSsoParams("sso://" + paramsString, params, paramsString);
        }
    }

    @Override
    public String toString() {
        // For example, CLOSE_ACCOUNT prints as SsoAction:CLOSE_ACCOUNT:CLOSE_ACCOUNT;AM.LOGIN;
        // with no URL part until a link sets one.
        return "SsoAction:" + key + ":"
                + (StringUtils.isNotEmpty(action) ? action + ";" : "NO action;")
                + (StringUtils.isNotEmpty(service) ? service + ";" : "")
                + (StringUtils.isNotEmpty(url) ? "URL=" + url + ";" : "");
    }

    public boolean isActionable() {
        // Either a non-empty action or a non-empty URL is enough.
        return StringUtils.isNotEmpty(action) || StringUtils.isNotEmpty(url);
    }

    public boolean isDirect() {
        return directUrl;
    }

}
