package atws.shared.util;

import static resources.StringResources.getString;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import account.Account;
import account.AccountLookup;
import account.AccountPermissions;

import atws.activity.portfolio.PortfolioPageNames;
import atws.activity.portfolio.PortfolioPageSwitcher;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.FullAuthHelper;
import atws.shared.activity.base.TargetActivityCallback;
import atws.shared.activity.orders.OrderSizeReceiver;
import atws.shared.activity.orders.OvernightTradingSwitcher;
import atws.shared.app.SharedApp;
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;
import atws.shared.orderstrades.OrdersTradesPageType;
import atws.shared.persistent.AppSettings;
import atws.shared.selectcontract.RedirectTarget;
import atws.shared.uar.UserAccessRight;
import atws.shared.ui.AnnotationSheet;
import atws.shared.web.Lens;
import atws.shared.web.WebAppDataHolder;
import atws.shared.web.WebDisplayRules;
import atws.shared.web.WebRuleType;

import browser.BrowserLauncher;

import utils.AppLogger;
import text.StringUtils;

import contract.OptionsWizardMode;

import control.AppContext;
import control.AppFeatures;
import control.AppType;
import control.Record;

import feature.fyi.lib.communication.FYIFields;
import feature.fyi.lib.communication.FYIFields.ToolId;

import feedback.FeedbackLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import marketdata.MarketDataFields;
import marketdata.MarketDataRequest;

import activity.ActivityTracker;
import navigation.LensIntents;
import navigation.OptionSubscription;

import optionwizard.OptionWizardIntents;

import options.OptionChainParams;
import options.OptionWizardParams;

import org.json.JSONArray;

import records.RecordLoader;

import referral.ReferralHelper;

import resources.StringIds;

import scanners.ScannerSupport;

import search.SearchSections;

import ssoserver.SsoAction;

import app.uar.UarDataManager;

import utils.FeaturesHelper;
import utils.LoggerFactory;
import utils.SsoDefaults;
import utils.Triple;

import webdrv.RestWebAppType;
import webdrv.WebApps;

/**
 * Each constant passes its link id to the constructor and overrides only the hooks it needs; the
 * defaults below require login, report support, need no full authentication and start without a
 * result code.
 */
public enum MobileTool {

    /**
     * The id here is the ToolId constant's name rather than a short literal, and the tool is
     * reported unsupported in LorvaVia mode.
     */
    MTA(ToolId.MTA.name()) {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return new ToolStart(new Intent(activity, ActivityTracker.getActivityClasses().getMtaActivityClass()));
        }

        @Override
        public boolean isSupported() {
            return !AppFeatures.isLorvaViaMode();
        }
    },
    /**
     * Opens the positions page, either by starting the portfolio switcher or, when a portfolio
     * screen is already active, by navigating back to it and switching pages there.
     */
    PORTFOLIO("prt") {
        private boolean isTargetActivityReached(Activity activity) {
            return activity instanceof PortfolioPageSwitcher;
        }

        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            // With the portfolio already active, no intent is returned; the navigator is told to
            // call back once a PortfolioPageSwitcher is reached, and the null result makes the
            // base openTool run the default runAction, which does nothing, and return null.
            if (ActivityTracker.getPortfolioState().isPortfolioActive()) {
                ActivityTracker.getActivityNavigator().whenTargetReached(activity, activity1 -> isTargetActivityReached(activity1), new TargetActivityCallback() {
                    @Override
                    public void onTargetReached(Activity activity, boolean isSameExtras) {
                        // The page is switched to positions only when the reached activity carries
                        // the same extras; otherwise that activity is left on its current page.
                        if (isSameExtras) {
                            ((PortfolioPageSwitcher) activity).switchToPage(PortfolioPageNames.POSITIONS, false);
                        }
                    }

                    @Override
                    public boolean isTargetReached(Activity activity) {
                        return isTargetActivityReached(activity);
                    }
                });

                return null;
            }
            // Without an active portfolio a fresh page intent is built that opens directly on the
            // positions page.
            return new ToolStart(ActivityTracker.getPortfolioSwitcher().createPageIntent(activity, PortfolioPageNames.POSITIONS));
        }
    },
    /**
     * In the ATWS app this tool behaves as ACCOUNT_BALANCES for both the intent and the action,
     * while other apps get a plain account activity. Its isSupported keeps the default true, so
     * the ATWS-only check of ACCOUNT_BALANCES is not consulted here.
     */
    ACCOUNT("acn") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            if (AppType.currentApp() == AppType.ATWS) {
                return ACCOUNT_BALANCES.getToolStartingIntent(activity, uri, context);
            } else {
                return new ToolStart(new Intent(activity, ActivityTracker.getActivityClasses().getAccountActivityClass()));
            }
        }

        @Override
        public void runAction(Activity activity, Uri uri, ToolContext context) {
            if (AppType.currentApp() == AppType.ATWS) {
                // Needed because ACCOUNT_BALANCES may return a null ToolStart, after which the
                // base openTool calls this runAction and the page switch must still happen.
                ACCOUNT_BALANCES.runAction(activity, uri, context);
            } else {
                super.runAction(activity, uri, context);
            }
        }
    },
    /**
     * Orders screen in single-window mode, started for a result with RequestCodes.ORDERS and
     * exposed in the feature flags as supportsOdsLink.
     */
    ORDERS("ods") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return new ToolStart(new OrdersTradesIntentBuilder(OrdersTradesPageType.ORDERS).setSingleWindow(true).build(activity));
        }

        @Override
        public int startForResultCode() {
            return RequestCodes.ORDERS;
        }

        @Override
        public String featureFlagId() {
            return "supportsOdsLink";
        }
    },
    /**
     * Same builder as ORDERS but on the trades page, without a result code or feature flag.
     */
    TRADES("tds") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return new ToolStart(new OrdersTradesIntentBuilder(OrdersTradesPageType.TRADES).setSingleWindow(true).build(activity));
        }
    },
    /**
     * Calendar web app, supported only when the account allows it and a web app can be shown.
     */
    CALENDAR("cld") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            Intent intent = new Intent(activity, ActivityTracker.getActivityClasses().getCalendarActivityClass());
            WebAppDataHolder dataHolder = new WebAppDataHolder();
            UrlParts urlParts = partsOfURL(uri);
            dataHolder.setPath(urlParts.path());
            dataHolder.setQuery(urlParts.query());
            intent.putExtra("atws.activity.webapp.url.data", dataHolder);
            ToolStart toolStart = new ToolStart(intent);
            // A singleTop ToolStart keeps its own intent flags, because the four-argument openTool
            // only replaces flags when singleTop is false.
            toolStart.singleTop = true;
            return toolStart;
        }

        @Override
        public boolean isSupported() {
            return AppContext.instance().getAccountFeatures().isCalendarSupported() && BrowserLauncher.isWebAppAvailable();
        }

        @Override
        public String featureFlagId() {
            return "supportsCalendar";
        }
    },
    /**
     * Scanners activity, reported supported only when ScannerSupport says scanners are available.
     */
    SCANNERS("scn") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return new ToolStart(new Intent(activity, ActivityTracker.getActivityClasses().getScannersActivityClass()));
        }

        @Override
        public boolean isSupported() {
            return ScannerSupport.isAvailable();
        }
    },
    VIDEO("video") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            Intent intent = new Intent(activity, ActivityTracker.getActivityClasses().getVideoActivityClass());
            List<String> params = getPathSegmentsFromURI(uri);
            // A link with no path segments still opens the video activity, just without a feed id.
            if (!StringUtils.isEmpty(params)) {
                intent.putExtra("atws.activity.video.extra_video_feed_id", params.get(0));
            }
            return new ToolStart(intent);
        }

        @Override
        public boolean isSupported() {
            return AppContext.instance().getAccountFeatures().isWebAppSupported();
        }
    },
    /**
     * Overrides openTool because the watchlist may first have to be created asynchronously, which
     * the synchronous ToolStart path cannot express.
     */
    WATCHLIST("wls") {
        @Override
        public String openTool(Activity activity, Uri uri, ToolContext context) {
            List<String> params = getPathSegmentsFromURI(uri);
            Intent intent = new Intent(activity, ActivityTracker.getActivityClasses().getWatchlistActivityClass());
            // In LorvaVia mode the watchlist activity opens with no id extra, whatever the link
            // names.
            if (AppFeatures.isLorvaViaMode()) {
                // Do not create a new watchlist
                return openTool(activity, new ToolStart(intent), uri, context);
            } else if (!StringUtils.isEmpty(params)) {
                String watchlistName = params.get(0);
                int id = WatchlistToCcpStorageMgr.findIdByName(watchlistName);
                // findIdByName returns a value above -1 for an existing watchlist, whose id is
                // passed so that list is shown.
                if (id > -1) {
                    intent.putExtra("atws.form.quotes.id_or_name", id);
                    return openTool(activity, new ToolStart(intent), uri, context);
                } else {
                    MobileTool tool = this;
                    // Unknown names are created first; the callback looks the new id up again by
                    // name and posts the launch to the UI thread. The method returns null at once,
                    // so any error string from that later launch is not seen by the caller.
                    WatchlistToCcpStorageMgr.addWatchlist(watchlistName, "TEMP_NAME", false,
                            () -> {
                                int createdWatchlistId = WatchlistToCcpStorageMgr.findIdByName(watchlistName);
                                intent.putExtra("atws.form.quotes.id_or_name", createdWatchlistId);
                                BaseUIUtil.runOnUiThread(() -> tool.openTool(activity, new ToolStart(intent), uri, context));
                            });
                }
            } else {
                // Reached when the link has no path segment outside LorvaVia mode; nothing opens
                // and null is returned.
                s_logger.err("TwsLinkUtil.getTWSLinkIntent Can't create intent for WATCHLIST tool with page id info");
            }
            return null;
        }

        // Not reached through the base flow because openTool is overridden above.
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return null;
        }
    },
    IBBOT_FYI("fyi") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            List<String> params = getPathSegmentsFromURI(uri);
            if (!StringUtils.isEmpty(params)) {
                // The bot intent carries the bot id "fyi2", a bundle of parameters holding itemId,
                // and a start flag read by the FYI activity.
                Bundle params1 = new Bundle();
                params1.putString("itemId", params.get(0));
                Intent intent = new Intent(activity, ActivityTracker.getActivityClasses().getFyiActivityClass());
                intent.putExtra("atws.bot.intent.id", "fyi2");
                intent.putExtra("atws.bot.intent.parameters", params1);
                intent.putExtra("fyi_bot_start", true);
                return new ToolStart(intent);
            } else {
                s_logger.err("TwsLinkUtil.getTWSLinkIntent Can't create intent for IBBOT tool. Bad params");
                // Without a segment an error ToolStart is returned, so openTool yields the
                // fyi_item_missing text instead of launching.
                return new ToolStart(getString(StringIds.fyi_item_missing));
            }
        }

        @Override
        public boolean isSupported() {
            return AppContext.instance().getAccountFeatures().isIbotSupported();
        }

        // Logs before returning the ibbot_not_allowed message so unsupported links are traceable.
        @Override
        public ToolStart notSupported() {
            s_logger.err("TwsLinkUtil.getTWSLinkIntent Can't create intent for IBBOT tool. IBBot not allowed");
            return new ToolStart(getString(StringIds.ibbot_not_allowed));
        }
    },
    /**
     * Opens the shared web app on the fixed path feeds/portfolio; the link's own path is ignored,
     * and the tool is unsupported in LorvaVia mode.
     */
    PORTFOLIO_NEWS("ptn") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return new ToolStart(
                ActivityTracker.getActivityClasses().createWebAppIntent(
                    activity,
                    new WebAppDataHolder().setPath("feeds/portfolio")
                )
            );
        }

        @Override
        public boolean isSupported() {
            return !AppFeatures.isLorvaViaMode();
        }
    },
    /**
     * Launches feedback directly with the link's raw query instead of building an intent.
     */
    FEEDBACK("fbk") {
        @Override
        public boolean isSupported() {
            return !AppFeatures.isLorvaViaMode();
        }

        @Override
        public String openTool(Activity activity, Uri uri, ToolContext context) {
            // When unsupported nothing happens and null is returned, so unlike the base openTool
            // no not-supported message reaches the caller.
            if (isSupported()) {
                FeedbackLauncher.launch(activity, uri.getQuery());
            }
            return null;
        }

        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return null;
        }
    },
    /**
     * Impact lens screens, started for a result with RequestCodes.LENS and supported only when an
     * IMPACT_LENS web app is registered.
     */
    IMPACT_LENS("idb") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            UrlParts urlParts = partsOfURL(uri);
            String path = urlParts.path();
            String query = urlParts.query();
            if (StringUtils.isNotEmpty(query)) {
                path += "?" + query;
            }
            boolean urlIsSpecified = StringUtils.isNotEmpty(path);
            LensIntents lensIntents = ActivityTracker.getLensIntents();
            Intent intent;
            // A path equal to the lens settings URL opens the settings screen, and no display
            // rules or path are added in that branch.
            if (urlIsSpecified && Lens.IMPACT.settingsRelativeURL().equals(path)) {
                intent = lensIntents.createImpactSettingsIntent(activity);
            } else {
                intent = lensIntents.createImpactIntent(activity);
                // In LorvaVia mode a specified path replaces the lens intent with a plain activity
                // intent. Anything createImpactIntent put into its intent is dropped.
                if (urlIsSpecified && AppFeatures.isLorvaViaMode()) {
                    if (path.startsWith("popularLists")) {
                        intent = new Intent(activity, ActivityTracker.getActivityClasses().getPopularListsActivityClass());
                    } else { //use default
                        intent = new Intent(activity, ActivityTracker.getActivityClasses().getImpactActivityClass());
                    }
                }
                if (urlIsSpecified) {
                    passRelativeURLToIntent(intent, path);
                    List<String> rules = context.getDisplayRules();
                    // Exact match, so "disclosure?x=1" would not get the disclosure rule, because
                    // the query was appended above.
                    if (path.equals("disclosure")) {
                        rules = WebDisplayRules.applyRule(rules, WebDisplayRules.DISCLOSURE);
                    }
                    // Prefix checks work on the combined string, so "share/x?a=b" still gets the
                    // SHARE rule.
                    if (path.startsWith("share/")) {
                        rules = WebDisplayRules.applyRule(rules, WebDisplayRules.SHARE);
                    }
                    if (path.startsWith("popularLists")) {
                        // Lists opened this way disable the account chooser on the target screen.
                        intent.putExtra("atws.account.chooser_enabled", false);
                    }
                    // The rules are written even when no rule was added, so the context's rules
                    // always reach the web app data when a path is given.
                    addDisplayRulesToIntentExtras(intent, rules);
                }
            }
            ToolStart toolStart = new ToolStart(intent);
            toolStart.singleTop = true;
            return toolStart;
        }

        @Override
        public boolean isSupported() {
            return WebApps.find(RestWebAppType.IMPACT_LENS) != null;
        }

        @Override
        public ToolStart notSupported() {
            return new ToolStart(getString(StringIds.impact_lens_not_supported));
        }

        @Override
        public int startForResultCode() {
            return RequestCodes.LENS;
        }
    },
    /**
     * Financial lens screens, sharing RequestCodes.LENS with IMPACT_LENS; unlike IMPACT_LENS the
     * query is not folded into the path.
     */
    FIN_LENS("lens") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            UrlParts urlParts = partsOfURL(uri);
            String path = urlParts.path();
            boolean urlIsSpecified = StringUtils.isNotEmpty(path);
            LensIntents lensIntents = ActivityTracker.getLensIntents();
            Intent intent;
            // The settings branch skips the display rules and conid extras entirely.
            if (urlIsSpecified && Lens.FIN.settingsRelativeURL().equals(path)) {
                intent = lensIntents.createFinSettingsIntent(activity);
            } else {
                intent = lensIntents.createFinIntent(activity);
                if (urlIsSpecified) {
                    passRelativeURLToIntent(intent, path);
                }
                // Rules are attached even when the link has no path, unlike IMPACT_LENS.
                List<String> rules = context.getDisplayRules();
                if (urlIsSpecified && path.equals("disclosure")) {
                    rules = WebDisplayRules.applyRule(rules, WebDisplayRules.DISCLOSURE);
                }
                if (WebDisplayRules.containsRule(WebRuleType.FIN_LENS, rules)) {
                    String lastPathSegment = uri.getLastPathSegment();
                    if (StringUtils.isNotEmpty(lastPathSegment)) {
                        intent.putExtra("atws.activity.conidExchange", lastPathSegment);
                    }
                }
                addDisplayRulesToIntentExtras(intent, rules);
            }
            ToolStart toolStart = new ToolStart(intent);
            toolStart.singleTop = true;
            return toolStart;
        }

        @Override
        public boolean isSupported() {
            return AppContext.instance().getAccountFeatures().isFinLensSupported();
        }

        @Override
        public ToolStart notSupported() {
            return new ToolStart(getString(StringIds.fin_lens_not_supported));
        }

        @Override
        public int startForResultCode() {
            return RequestCodes.LENS;
        }
    },
    /**
     * FX conversion screen, behind full authentication, started for a result, and reusing
     * CONVERT's not-supported message.
     */
    FXCONV("fxconv") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return new ToolStart(ActivityTracker.getFxConvIntents().createIntent(activity));
        }

        @Override
        public int startForResultCode() {
            return RequestCodes.FX_CONVERSION;
        }

        // Returning true makes openTool run the start through FullAuthHelper instead of starting
        // immediately, whatever the rules contain.
        @Override
        public boolean fullAuthRequired(List<String> rules) {
            return true;
        }

        @Override
        public boolean isSupported() {
            return AppContext.instance().getAccountFeatures().isFxConvSupported();
        }

        @Override
        public ToolStart notSupported() {
            return CONVERT.notSupported();
        }
    },
    /**
     * Hands off to the trade launcher with the current activity; support is not checked and null
     * is always returned.
     */
    TRADE("fab") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri,
                                               ToolContext context) {
            return null;
        }

        @Override
        public String openTool(Activity activity, Uri uri, ToolContext context) {
            ActivityTracker.getTradeLauncher().launch(activity);
            return null;
        }
    },
    /**
     * Triggers a live relogin; support is not checked and the link's content is not read.
     */
    RELOGIN_LIVE("relogin_live") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return null;
        }

        @Override
        public String openTool(Activity activity, Uri uri, ToolContext context) {
            SharedApp.getReloginHelper().reloginLive();
            return null;
        }

    },
    /**
     * Physical delivery screen, needing full authentication and the account's physical-delivery
     * feature.
     */
    PHYSICAL_DELIVERY("physdel") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            ToolStart toolStart = new ToolStart(BaseUIUtil.newIntent(activity, ActivityTracker.getActivityClasses().getPhysicalDeliveryActivityClass()));
            toolStart.singleTop = true;
            return toolStart;
        }

        @Override
        public boolean fullAuthRequired(List<String> rules) {
            return true;
        }

        @Override
        public boolean isSupported() {
            return AppContext.instance().getAccountFeatures().isPhysicalDeliverySupported();
        }
    },
    /**
     * Opens a FAQ article named by the link path, and works without login because
     * isLoggedInRequires returns false.
     */
    FAQ("faq") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            String articleTag = partsOfURL(uri).path();
            // path() is called without a null check here, relying on UrlParts turning a null path
            // into a string.
            if (articleTag.length() > 0) {
                Intent intent = LinksUtils.createIntent(activity, articleTag, null, context.getDisplayRules());
                // LinksUtils may return null, in which case the faq_open_failed message is
                // returned instead of an intent.
                if (intent != null) {
                    ToolStart toolStart = new ToolStart(intent);
                    toolStart.singleTop = true;
                    return toolStart;
                } else {
                    return new ToolStart(getString(StringIds.faq_open_failed));
                }
            } else {
                // A missing tag returns null, so the base openTool runs the default empty
                // runAction and the caller gets null rather than an error text.
                s_logger.err("MobileTool.FAQ can't open FAQ due tag absent");
                return null;
            }
        }

        @Override
        public boolean isLoggedInRequires() {
            return false; // Do not require user
        }
    },
    /**
     * Opens the FYI FAQ web page from a configured base URL, forwarding the link's query
     * parameters.
     */
    FYIFAQ(ToolId.FYIFAQ.name()) {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            String url = AppSettings.instance.getBaseUrl("fyifaq");
            Map<String, String> params = SsoDefaults.parseQueryMap(uri);
            // Both a configured URL and at least one query parameter are needed; any other case
            // ends in the faq_open_failed message, with a log line only for the missing-parameters
            // case.
            if (StringUtils.isNotEmpty(url)) {
                if (!StringUtils.isEmpty(params)) {
                    return createFaqContainerIntentKeepUriQuery(activity, url, context.getDisplayRules(), params);
                } else {
                    s_logger.err(String.format("MobileTool->:%s failed to handle \"%s\" ", name(), uri));
                }
            }
            return new ToolStart(getString(StringIds.faq_open_failed));
        }
    },
    /**
     * Same flow as FYIFAQ but with the ibotticket base URL.
     */
    IBOTTICKET(FYIFields.ToolId.IBOTTICKET.name()) {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            Map<String, String> params = SsoDefaults.parseQueryMap(uri);
            String url = AppSettings.instance.getBaseUrl("ibotticket");
            if (StringUtils.isNotEmpty(url)) {
                if (!StringUtils.isEmpty(params)) {
                    return createFaqContainerIntentKeepUriQuery(activity, url, context.getDisplayRules(), SsoDefaults.parseQueryMap(uri));
                } else {
                    s_logger.err(String.format("MobileTool->:%s failed to handle \"%s\" ", name(), uri));
                }
            }
            return new ToolStart(getString(StringIds.faq_open_failed));
        }
    },
    /**
     * Opens the referral invite; the support check builds its helper on the referral support's
     * context rather than an activity.
     */
    REFER("refer") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return new ToolStart(new ReferralHelper(activity).createInviteIntent());
        }

        @Override
        public boolean isSupported() {
            return new ReferralHelper(ActivityTracker.getReferralSupport().getContext()).isAvailable();
        }

        @Override
        public ToolStart notSupported() {
            return new ToolStart(getString(StringIds.refer_not_supported));
        }
    },
    /**
     * Web article by path, except that path tradeWorldwide opens its own screen.
     */
    NEWS("news") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            String articleTag = partsOfURL(uri).path();
            if (articleTag.equals("tradeWorldwide")) {
                return new ToolStart(ActivityTracker.getTradeWorldwideIntents().createIntent(activity));
            } else {
                Intent intent = ActivityTracker.getActivityClasses().createWebAppIntent(
                    activity,
                    new WebAppDataHolder()
                        .setDisplayRules(context.getDisplayRules())
                        .setPath(articleTag)
                );
                ToolStart toolStart = new ToolStart(intent);
                toolStart.singleTop = true;
                return toolStart;
            }
        }

        @Override
        public boolean isSupported() {
            return AppContext.instance().getAccountFeatures().isWebAppSupported() && BrowserLauncher.isWebAppAvailable();
        }

        @Override
        public String featureFlagId() {
            return "supportsNews";
        }
    },
    /**
     * Contract search screen with no link parameters read.
     */
    CONTRACT_SEARCH("csrch") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return new ToolStart(IntentUtils.createContractSearchIntent(activity));
        }
    },
    SET_QTY("setqty") {
        @Override
        public String openTool(Activity activity, Uri uri, ToolContext context) {
            String size = uri.getQueryParameter("size");
            Activity currentActivity = ActivityTracker.topActivity();
            // Nothing happens unless the top activity accepts an order size; the link's activity
            // argument is not used.
            if (currentActivity instanceof OrderSizeReceiver) {
                // A missing size makes parseDouble throw NullPointerException and a malformed one
                // NumberFormatException; both are caught and logged.
                try {
                    (((OrderSizeReceiver) currentActivity)).setOrderSize(Double.parseDouble(size));
                } catch (NumberFormatException | NullPointerException e) {
                    s_logger.err("Malformed mobile tool 'setqty' link. Could not parse size. uri=" + uri);
                }
            }
            return null;
        }

        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            //this should not be invoked, openTool() above overrides parent behavior
            return null;
        }
    },

    /**
     * Carbon offsets web screen, behind full authentication and the carbon offsets feature.
     */
    CARBON_OFFSETS("co2") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            Intent intent = new Intent(activity, ActivityTracker.getActivityClasses().getCarbonOffsetsActivityClass());
            // A freshly built intent has no extras, so the fallback below supplies a new holder in
            // that case.
            WebAppDataHolder dataHolder = WebAppDataExtras.fromBundle(intent.getExtras());
            if (dataHolder == null) {
                dataHolder = new WebAppDataHolder();
            }
            String articleTag = partsOfURL(uri).path();
            dataHolder.setPath(articleTag);
            List<String> rules = context.getDisplayRules();
            // A prefix match here, unlike the exact match in the lens tools, so "disclosure/terms"
            // also gets the DISCLOSURE rule.
            if (StringUtils.isNotEmpty(articleTag) && articleTag.startsWith("disclosure")) {
                rules = WebDisplayRules.applyRule(rules, WebDisplayRules.DISCLOSURE);
            }
            dataHolder.setDisplayRules(rules);
            intent.putExtra("atws.activity.webapp.url.data", dataHolder);
            ToolStart toolStart = new ToolStart(intent);
            toolStart.singleTop = true;
            return toolStart;
        }

        @Override
        public boolean isSupported() {
            return AppFeatures.isCarbonOffsetsEnabled();
        }

        @Override
        public boolean fullAuthRequired(List<String> rules) {
            return true;
        }

        @Override
        public ToolStart notSupported() {
            return new ToolStart(getString(StringIds.carbon_offsets_not_supported));
        }
    },
    /**
     * Carbon transactions page of the orders/trades screen, sharing CARBON_OFFSETS's feature check
     * and message.
     */
    CARBON_OFFSETS_TRANSACTION_HISTORY("co2tx") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return new ToolStart(new OrdersTradesIntentBuilder(OrdersTradesPageType.CARBON_TRANSACTIONS).setSingleWindow(true).build(activity));
        }

        @Override
        public boolean isSupported() {
            return AppFeatures.isCarbonOffsetsEnabled();
        }

        @Override
        public ToolStart notSupported() {
            return new ToolStart(getString(StringIds.carbon_offsets_not_supported));
        }
    },
    /**
     * Option expiration screen, supported only in LorvaVia mode with impact enabled.
     */
    OPTION_EXPIRATION("oep") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return new ToolStart(new Intent(activity, ActivityTracker.getActivityClasses().getOptionExpirationActivityClass()));
        }

        @Override
        public boolean isSupported() {
            return AppFeatures.isLorvaViaMode() && AppFeatures.isImpactEnabled();
        }

        @Override
        public ToolStart notSupported() {
            return new ToolStart(getString(StringIds.option_expiration_not_supported));
        }
    },
    /**
     * Two routes: a bare link opens the options entry point, while a link with a path or query
     * goes through runAction to open a chain for a conid.
     */
    OPTION_CHAIN("och") {
        @Override
        public String featureFlagId() {
            return "supportsNakedOch";
        }

        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            if (uriPathMissedOrRoot(uri)) {
                Intent intent;
                if (AppFeatures.isLorvaViaMode()) {
                    // In LorvaVia mode the user is redirected to option search; otherwise the
                    // option wizard opens in its DO_NOT_ADD mode, stored as the ordinal.
                    intent = IntentUtils.createRedirectIntent(activity, RedirectTarget.OPTIONS, SearchSections.OPTIONS);
                } else {
                    intent = OptionWizardIntents.createIntent(activity);
                    intent.putExtra("atws.intent.option.wizard.mode", OptionsWizardMode.DO_NOT_ADD.ordinal());
                }
                return new ToolStart(intent);
            } else {
                return null;
            }
        }

        @Override
        public boolean isSupported() {
            // The two checks depend on opposite LorvaVia modes, so at most one of them applies at a
            // time.
            return isIBKRMobileOptionChain() || isImpactOptionChain();
        }

        @Override
        public ToolStart notSupported() {
            return new ToolStart(getString(StringIds.option_chain_not_supported));
        }

        // Mirrors getToolStartingIntent: bare links were already handled there, so this returns
        // early for them.
        @Override
        public void runAction(Activity activity, Uri uri, ToolContext context) {
            if (uriPathMissedOrRoot(uri)) {
                return;
            }
            String conid = uri.getQueryParameter("conid");
            boolean openSettings = Boolean.parseBoolean(uri.getQueryParameter("openSettings"));
            if (AppFeatures.isLorvaViaMode()) {
                // When options permission is still needed the subscription is asked to request it
                // and no chain opens.
                if (AppContext.instance().getAccountFeatures().isOptionsPermissionNeeded()) {
                    requestOptionsPermissions(context);
                } else {
                    openOptionsChain(conid, openSettings, activity, uri, context);
                }
            } else {
                // Outside LorvaVia mode the openSettings query flag is ignored and always passed as
                // false.
                openOptionsChain(conid, false, activity, uri, context);
            }
        }

        // Loads the contract and underlying fields for the conid first, then opens the chain from
        // the load callback; the loaded record itself is not read.
        private void openOptionsChain(String conid, boolean openSettings, Activity activity, Uri uri, ToolContext context) {
            if (StringUtils.isNotEmpty(conid)) {
                MobileTool tool = this;
                new RecordLoader(new MarketDataRequest(MarketDataFields.CONTRACT_FIELD, MarketDataFields.UNDERLYING_FIELD))
                        .load(conid, record -> tool.openTool(activity, new ToolStart(ActivityTracker.getOptionsIntents().createOptionChainIntent(activity, OptionChainParams.Companion.create(conid, openSettings))), uri, context));
            } else {
                s_logger.err(".OPTION_CHAIN.runAction can't start tool. conid query param was not found");
            }
        }

        private boolean uriPathMissedOrRoot(Uri uri) {
            String endpoint = uri.getPath();
            return (StringUtils.isEmpty(endpoint) || "/".equals(endpoint)) && uri.getQueryParameterNames().isEmpty();
        }
    },
    /**
     * Web app fundamentals for the context's record, or the discover screen when the path names
     * it.
     */
    FUNDAMENTALS("fundamentals") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            UrlParts urlParts = partsOfURL(uri);
            // The path is compared with the discover web app's code name; a match switches to the
            // discover screen with its own support check.
            if (RestWebAppType.DISCOVER.codeName().equals(urlParts.path())) {
                return getDiscoverStartingIntent(activity, uri);
            }
            Record record = context.getRecord();
            String conids = null;
            String conidType = null;
            // With a record, its conids are joined with commas, so ["1","2"] becomes "1,2", and
            // the conid type is "CD" even when the list is null.
            if (record != null) {
                List<String> conidList = record.getConids();
                if (conidList != null) {
                    conids = String.join(",", conidList);
                }
                conidType = "CD";
            }
            // The path is sent as a hash route, "#/" plus the path, together with the context
            // title and the link query.
            Intent i = ActivityTracker.getWebAppIntents().createIntent(activity, "#/" + urlParts.path(), null, conids, null, context.getTitle(), conidType, urlParts.query());
            // A null intent means the fundamentals web app descriptor is missing, which is
            // reported as not supported.
            if (i == null) {
                s_logger.err("Can't open webapp url, FUNDAMENTALS webapp descriptor is missing.");
                return notSupported();
            } else {
                return new ToolStart(i);
            }
        }

        @Override
        public boolean isSupported() {
            return WebApps.find(RestWebAppType.FUNDAMENTALS) != null && BrowserLauncher.isWebAppAvailable();
        }

        @Override
        public ToolStart notSupported() {
            return new ToolStart(getString(StringIds.fundamentals_not_supported));
        }

        private ToolStart getDiscoverStartingIntent(Activity activity, Uri uri) {
            if (isSupportedDiscover()) {
                return new ToolStart(ActivityTracker.getDiscoverIntents().createIntent(activity, uri.getQueryParameter("container_id")));
            } else {
                return notSupported();
            }
        }

        private boolean isSupportedDiscover() {
            return WebApps.find(RestWebAppType.DISCOVER) != null && BrowserLauncher.isWebAppAvailable();
        }
    },
    /**
     * Option wizard, opened from runAction because getToolStartingIntent always returns null.
     */
    OPTION_WIZARD("owiz") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return null;
        }

        @Override
        public boolean isSupported() {
            return AppContext.instance().getAccountFeatures().isOptionWizardSupported();
        }

        @Override
        public ToolStart notSupported() {
            return new ToolStart(getString(StringIds.option_wizard_not_supported));
        }

        @Override
        public void runAction(Activity activity, Uri uri, ToolContext context) {
            String conid = uri.getQueryParameter("conid");
            String legSecType = uri.getQueryParameter("legSecType");
            String symbol = uri.getQueryParameter("symbol");

            // In LorvaVia mode a missing options permission triggers a permission request instead
            // of opening anything.
            if (AppFeatures.isLorvaViaMode() && AppContext.instance().getAccountFeatures().isOptionsPermissionNeeded()) {
                requestOptionsPermissions(context);
            } else {
                Intent intent;
                // Without a conid the user is sent to option search first; with one the wizard
                // opens on that conid, leg sec type and symbol, which may be null.
                if (StringUtils.isEmpty(conid)) {
                    intent = IntentUtils.createRedirectIntent(activity, RedirectTarget.OPTIONS_WIZARD, SearchSections.OPTIONS);
                } else {
                    OptionWizardParams params = new OptionWizardParams(conid, legSecType, symbol);
                    intent = ActivityTracker.getOptionsIntents().createOptionWizardIntent(activity, params);
                }
                // Goes straight to the four-argument openTool, since the base support check
                // already ran before runAction was called.
                openTool(activity, new ToolStart(intent), uri, context);
            }
        }
    },
    /**
     * Switches the top activity to overnight trading when it supports that; otherwise nothing
     * happens.
     */
    OVERNIGHT_TRADING("overnight") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return null;
        }

        @Override
        public String openTool(Activity activity, Uri uri, ToolContext context) {
            Activity currentActivity = ActivityTracker.topActivity();
            if (currentActivity instanceof OvernightTradingSwitcher) {
                ((OvernightTradingSwitcher) currentActivity).switchToOvernightTrading();
            }
            return null;
        }

    },
    /**
     * Markets screen; isSupported is overridden to the same true as the default.
     */
    MARKETS("markets") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return new ToolStart(new Intent(activity, ActivityTracker.getActivityClasses().getMarketsActivityClass()));
        }

        @Override
        public ToolStart notSupported() {
            return new ToolStart(getString(StringIds.markets_not_supported));
        }

        @Override
        public boolean isSupported() {
            return true;
        }
    },
    /**
     * Shows the convert sheet on the link's activity when it is a FragmentActivity; other
     * activities get nothing and null.
     */
    CONVERT("convert") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return null;
        }

        @Override
        public ToolStart notSupported() {
            return new ToolStart(getString(StringIds.feature_not_available_format, getString(StringIds.convert_tool_name)));
        }

        @Override
        public String openTool(Activity activity, Uri uri, ToolContext context) {
            if (activity instanceof FragmentActivity) {
                ActivityTracker.showConvertSheet(((FragmentActivity) activity).getSupportFragmentManager(), activity, "clspcsh");
            }
            return null;
        }
    },
    /**
     * Deposit flow started through ActivityTracker; getToolStartingIntent returns null so the base
     * openTool ends in runAction.
     */
    DEPOSIT("bankTransfer") {

        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return null;
        }

        @Override
        public boolean isSupported() {
            return ActivityTracker.isDepositSupported();
        }

        @Override
        public void runAction(Activity activity, Uri uri, ToolContext context) {
            ActivityTracker.startDeposit(activity);
        }
    },
    /**
     * Opens an annotation sheet for the account whose id is in the id query parameter; a missing
     * id is only logged.
     */
    ANNOTATE_FIELD("annotateField") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return null;
        }

        @Override
        public String openTool(Activity activity, Uri uri, ToolContext context) {
            final String id = uri.getQueryParameter("id");
            if (StringUtils.isNotEmpty(id)) {
                s_logger.log("opening annotateField bottomsheet for id=" + id, true);
                AnnotationSheet.show(AccountLookup.byId(id), "BalancePage", "");
            } else {
                s_logger.err("annotateField url has no id QueryParameter: " + uri);
            }
            return null;
        }
    },
    /**
     * Alias of DEPOSIT under another id that also publishes the supportsAccountDeposit feature
     * flag.
     */
    ACCOUNT_DEPOSIT("account_deposit") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return DEPOSIT.getToolStartingIntent(activity, uri, context);
        }

        @Override
        public boolean isSupported() {
            return DEPOSIT.isSupported();
        }

        @Override
        public void runAction(Activity activity, Uri uri, ToolContext context) {
            DEPOSIT.runAction(activity, uri, context);
        }

        @Override
        public String featureFlagId() {
            return "supportsAccountDeposit";
        }
    },
    /**
     * Opens the withdraw page in the browser launcher, keyed by this tool's id, needing web app
     * availability and the financial outbound access right.
     */
    ACCOUNT_WITHDRAW("account_withdraw") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return null;
        }

        @Override
        public boolean isSupported() {
            return BrowserLauncher.isWebAppAvailable() && UarDataManager.instance.isPermitted(UserAccessRight.FINANCIAL_OUTBOUND);
        }

        @Override
        public ToolStart notSupported() {
            return new ToolStart(getString(StringIds.feature_not_available_format, getString(StringIds.withdraw_tool_name)));
        }

        @Override
        public String openTool(Activity activity, Uri uri, ToolContext context) {
            // openTool is overridden, so the support check above feeds only the supported-tools
            // lists and feature flags, not this launch.
            BrowserLauncher.launchPage(activity, ACCOUNT_WITHDRAW.toolId());
            return null;
        }

        @Override
        public String featureFlagId() {
            return "supportsAccountWithdraw";
        }
    },
    /**
     * Alias of CONVERT under another id with its own feature flag; isSupported keeps the default
     * true.
     */
    FXCONV_BOTTOMSHEET("fxconvBottomsheet") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return CONVERT.getToolStartingIntent(activity, uri, context);
        }

        @Override
        public ToolStart notSupported() {
            return CONVERT.notSupported();
        }

        @Override
        public String openTool(Activity activity, Uri uri, ToolContext context) {
            return CONVERT.openTool(activity, uri, context);
        }

        @Override
        public String featureFlagId() {
            return "supportsFxConv";
        }
    },
    /**
     * Close position screen, behind full authentication.
     */
    CLOSE_POSITION("close_position") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return new ToolStart(new Intent(activity, ActivityTracker.getActivityClasses().getClosePositionActivityClass()));
        }

        @Override
        public boolean isSupported() {
            // Supported only when the feature is on and the current account's permissions allow
            // closing; a null account or null permissions gives false.
            boolean supported = AppContext.instance().getAccountFeatures().isClosePositionSupported();
            boolean allowed = false;
            if (supported) {
                Account account = AppContext.instance().currentAccount();
                if (account != null) {
                    AccountPermissions permissions = account.getPermissions();
                    if (permissions != null) {
                        allowed = permissions.isClosePositionAllowed();
                    }
                }
            }
            return allowed;
        }

        @Override
        public String featureFlagId() {
            return "supportsClosePosition";
        }

        @Override
        public boolean fullAuthRequired(List<String> rules) {
            return true;
        }
    },
    /**
     * Balances, reported supported only in the ATWS app.
     */
    ACCOUNT_BALANCES("balances") {
        // Compares the class of the given activity with the root activity class.
        private boolean activityIsRoot(Activity activity) {
            return StringUtils.areEqual(ActivityTracker.getActivityClasses().getRootActivityClass(), activity.getClass());
        }

        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            // On the root activity with the balances page already shown no intent is returned and
            // runAction switches pages; in every other case a balances activity starts.
            return !activityIsRoot(activity) || !ActivityTracker.getPortfolioSwitcher().isPageShown(PortfolioPageNames.BALANCES)
                    ? new ToolStart(new Intent(activity, ActivityTracker.getActivityClasses().getBalancesActivityClass()))
                    : null;
        }

        @Override
        public boolean isSupported() {
            return AppType.currentApp() == AppType.ATWS;
        }

        @Override
        public void runAction(Activity activity, Uri uri, ToolContext context) {
            // Switches to balances with the flag true, used only when the activity is root and a
            // PortfolioPageSwitcher.
            if (activityIsRoot(activity) && activity instanceof PortfolioPageSwitcher) {
                ((PortfolioPageSwitcher) activity).switchToPage(PortfolioPageNames.BALANCES, true);
            }
        }

        @Override
        public String featureFlagId() {
            return "supportsBalances";
        }
    },
    /**
     * Event trader opens through an SSO action in the browser launcher rather than an app screen.
     */
    EVENT_TRADER("et") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return null;
        }

        @Override
        public boolean isSupported() {
            return AppContext.instance().getAccountFeatures().isEventTraderSupported();
        }

        @Override
        public void runAction(Activity activity, Uri uri, ToolContext context) {
            BrowserLauncher.launchSsoAction(activity, SsoAction.createExternalEventTrader());
        }

        @Override
        public String featureFlagId() {
            return "supportsEventTrader";
        }
    },
    /**
     * Stock scanners open through their launcher from runAction.
     */
    STOCK_SCANNERS("stk_scn") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return null;
        }

        @Override
        public boolean isSupported() {
            return AppContext.instance().getAccountFeatures().isStockScannersSupported();
        }

        @Override
        public void runAction(Activity activity, Uri uri, ToolContext context) {
            ActivityTracker.getStockScannersLauncher().launch(activity);
        }

        @Override
        public String featureFlagId() {
            return "supportsStkScn";
        }
    },
    /**
     * Option analysis for the conid query parameter, needing the feature flag and web app
     * availability.
     */
    OPTION_ANALYSIS("optAnalysis") {
        @Override
        public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context) {
            return null;
        }

        @Override
        public boolean isSupported() {
            return FeaturesHelper.isOptAnalysisEnabled() && BrowserLauncher.isWebAppAvailable();
        }

        @Override
        public void runAction(Activity activity, Uri uri, ToolContext context) {
            String conid = uri.getQueryParameter("conid");
            // parseInt throws NumberFormatException for both a missing and a non-numeric conid, so
            // both are only logged.
            try {
                ActivityTracker.getOptAnalysisLauncher().launch(activity, Integer.parseInt(conid));
            } catch (NumberFormatException e) {
                s_logger.err(".optAnalysis.runAction can't parse string: " + conid + " to integer");
            }
        }

        @Override
        public String featureFlagId() {
            return "supportsOptAnalysis";
        }
    };

    /**
     * Shared logger for every constant, since constant bodies cannot declare their own static
     * fields.
     */
    private static final LoggerFactory s_logger = new LoggerFactory("MobileTool");
    /**
     * Link id given at construction; used for lookup, for url() and as an intent extra.
     */
    private final String m_toolId;

    /**
     * Merges the rules into the web app data extra, creating it when absent; putting it back
     * stores a newly created holder under the same key.
     */
    private static void addDisplayRulesToIntentExtras(Intent intent, List<String> rules) {
        WebAppDataHolder extras = intent.getParcelableExtra("atws.activity.webapp.url.data");
        if (extras == null) {
            extras = new WebAppDataHolder();
        }
        extras.setDisplayRules(rules);
        intent.putExtra("atws.activity.webapp.url.data", extras);
    }

    /**
     * Builds a link intent that keeps the link's query parameters, marked singleTop so openTool
     * leaves its flags alone.
     */
    private static ToolStart createFaqContainerIntentKeepUriQuery(Activity activity, String url, List<String> traits, Map<String, String> parameters) {
        Intent intent = LinksUtils.createIntentWithParams(activity, url, null, traits, parameters);
        ToolStart toolStart = new ToolStart(intent);
        toolStart.singleTop = true;
        return toolStart;
    }

    /**
     * Ids of all supported tools in declaration order, calling isSupported on every constant each
     * time.
     */
    public static JSONArray getJSONArrayOfSupportedTools() {
        JSONArray result = new JSONArray();
        for (MobileTool mobileTool : values()) {
            if (mobileTool.isSupported()) {
                result.put(mobileTool.toolId());
            }
        }
        return result;
    }

    /**
     * Linear search by id, returning the first match or null for unknown ids.
     */
    public static MobileTool getMobileToolByToolId(String toolId) {
        for (MobileTool mobileTool : values()) {
            if (StringUtils.areEqual(mobileTool.toolId(), toolId)) {
                return mobileTool;
            }
        }
        return null;
    }

    /**
     * Returns null for a null URI after logging; callers test the result with the empty check
     * before reading element 0.
     */
    private static List<String> getPathSegmentsFromURI(Uri uri) {
        if (uri == null) {
            s_logger.err("MobileTool.WATCHLIST.getPathSegmentsFromURI no params to create intent");
            return null;
        } else {
            return uri.getPathSegments();
        }
    }

    /**
     * Like the JSON list but typed; ids that ToolId.fromString maps to INVALID are dropped.
     */
    public static List<ToolId> getSupportedTools() {
        List<ToolId> result = new ArrayList<>();
        for (MobileTool mobileTool : values()) {
            if (mobileTool.isSupported()) {
                ToolId toolId = ToolId.fromString(mobileTool.toolId());
                if (toolId != ToolId.INVALID) {
                    result.add(toolId);
                }
            }
        }
        return result;
    }

    /**
     * Only tools with a non-empty feature flag id appear; the stream is lazy, so isSupported runs
     * when it is consumed, not when this returns.
     */
    public static Stream<Pair<String, Boolean>> getToolsFeatureFlags() {
        return Arrays.stream(values())
                .filter(it -> StringUtils.isNotEmpty(it.featureFlagId()))
                .map(it -> new Pair<>(it.featureFlagId(), it.isSupported()));

    }

    /**
     * Holds only outside LorvaVia mode, so it never overlaps isImpactOptionChain.
     */
    private static boolean isIBKRMobileOptionChain() {
        return !AppFeatures.isLorvaViaMode() && AppContext.instance().getAccountFeatures().isIbkrOptionChainSupported();
    }

    private static boolean isImpactOptionChain() {
        return AppFeatures.isLorvaViaMode() && AppFeatures.isImpactEnabled();
    }

    public static UrlParts partsOfURL(Uri uri) {
        String query = uri.getQuery();
        String path = uri.getPath();
        // One leading slash is removed so paths compare against bare names such as "disclosure".
        path = (path != null && path.startsWith("/")) ? path.substring(1) : path;
        String urlString = uri.toString();
        int index = urlString.indexOf("#");
        // The fragment is whatever follows the first '#' in the whole string; a trailing '#' with
        // nothing after it gives null.
        String fragment = (index > -1 && ((index + 1) < urlString.length())) ? urlString.substring(index + 1) : null;
        return new UrlParts(path, query, fragment);
    }

    /**
     * Sets the web app path on the intent's existing data or on a new holder.
     */
    private static void passRelativeURLToIntent(Intent intent, String relativeURL) {
        WebAppDataHolder dataHolder = WebAppDataExtras.fromBundle(intent.getExtras());
        if (dataHolder == null) {
            dataHolder = new WebAppDataHolder();
            // The path is set after this put and still reaches the intent because the extras hold
            // the same object until the intent is parceled.
            intent.putExtra("atws.activity.webapp.url.data", dataHolder);
        }
        dataHolder.setPath(relativeURL);
    }

    /**
     * Only an OptionSubscription can request permissions; any other or null subscription means
     * nothing happens.
     */
    private static void requestOptionsPermissions(ToolContext context) {
        BaseSubscription<?> subscription = context.getSubscription();
        if (subscription instanceof OptionSubscription) {
            ((OptionSubscription) subscription).requestPermissions();
        }
    }

    /**
     * Returns the start for a tool, or null to mean runAction should run instead.
     */
    abstract public ToolStart getToolStartingIntent(Activity activity, Uri uri, ToolContext context);

    /**
     * Default message formats the tool id into the not-supported text.
     */
    public ToolStart notSupported() {
        return new ToolStart(getString(StringIds.tool_not_supported_format, toolId()));
    }

    /**
     * Entry point: tools requiring login return the not_logged_in text without doing anything
     * while logged out; FAQ skips this check.
     */
    public final String open(Activity activity, Uri uri, ToolContext context) {
        return isLoggedInRequires()
                ? AppContext.instance().isLoggedIn() ? openTool(activity, uri, context) : getString(StringIds.not_logged_in)
                : openTool(activity, uri, context);
    }

    /**
     * A non-null id makes the tool appear in getToolsFeatureFlags.
     */
    public String featureFlagId() {
        return null; // override
    }

    /**
     * The rules are passed so an override could depend on them; every override shown returns true
     * regardless.
     */
    public boolean fullAuthRequired(List<String> rules) {
        return false;
    }

    public boolean isLoggedInRequires() {
        return true;
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * Unsupported tools turn into an error ToolStart, which the four-argument openTool returns as
     * its message; a null start from a supported tool runs runAction and returns null.
     */
    public String openTool(Activity activity, Uri uri, ToolContext context) {
        ToolStart toolStart;
        if (isSupported()) {
            toolStart = getToolStartingIntent(activity, uri, context);
            if (toolStart == null) {
                runAction(activity, uri, context);
                return null;
            }
        } else {
            toolStart = notSupported();
        }
        return openTool(activity, toolStart, uri, context);
    }

    /**
     * Finishes and launches a start; a ToolStart without an intent logs and returns its error
     * message, which is null for one built from an intent.
     */
    public String openTool(Activity activity, ToolStart toolStart, Uri uri, ToolContext context) {
        if (toolStart.intent != null) {
            // When singleTop is false the builder's flags are replaced by FLAG_ACTIVITY_SINGLE_TOP
            // alone; when true they are left as built.
            if (!toolStart.singleTop) {
                toolStart.intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            toolStart.intent.setAction(Intent.ACTION_MAIN);
            // Extras tag the started screen with the tool id and tell it not to open in root and
            // to use the transparent mode.
            toolStart.intent.putExtra("atws.tws.link.tool", toolId());
            toolStart.intent.putExtra("open_in_root", false);
            toolStart.intent.putExtra("atws.activity.transparent", true);
            // The raw query is forwarded so the target screen can read link parameters itself.
            String query = uri.getQuery();
            if (StringUtils.isNotEmpty(query)) {
                toolStart.intent.putExtra("atws.uri.query", query);
            }
            // The URI's user-info part, the text before '@' in the authority, travels as the
            // conidex extra.
            String userInfo = uri.getUserInfo();
            if (StringUtils.isNotEmpty(userInfo)) {
                toolStart.intent.putExtra("atws.uri.conidex", userInfo);
            }
            int startForResultCode = startForResultCode();
            Action<Context> startAction;
            // A code of 0 or more starts for a result, which needs the context to be an Activity;
            // -1 from the default uses plain startActivity.
            if (startForResultCode > -1) {
                startAction = ctx -> ((Activity) ctx).startActivityForResult(toolStart.intent, startForResultCode);
            } else {
                startAction = ctx -> ctx.startActivity(toolStart.intent);
            }
            // Tools that need full authentication are started only after it succeeds
            if (fullAuthRequired(context.getDisplayRules())) {
                FullAuthHelper.runAfterFullAuth(activity, null, startAction);
            } else {
                startAction.run(activity);
            }
            return null;
        }
        s_logger.err("MobileTool.openTool(...) doesn't do anything, because MobileTool.getToolStartingIntent(...) returned null. toolId = "
                + toolId());
        return toolStart.errorMessage;
    }

    /**
     * Called by openTool when a supported tool returns no ToolStart.
     */
    public void runAction(Activity activity, Uri uri, ToolContext context) {
        // by default nothing
    }

    /**
     * Values above -1 make openTool start for a result with that request code.
     */
    public int startForResultCode() {
        return -1;
    }

    public String toolId() {
        return m_toolId;
    }

    public String url() {
        return "tws://" + m_toolId;
    }

    MobileTool(String toolId) {
        m_toolId = toolId;
    }

    /**
     * Told whether the page of a tool opened.
     */
    public interface Callback {
        void onResult(boolean opened);
    }

    /**
     * Supplies the caller's display rules, title and, optionally, the record and subscription that
     * some tools read.
     */
    public interface ToolContext {
        List<String> getDisplayRules();

        /**
         * Only FUNDAMENTALS reads the record; without one it sends no conids.
         */
        default Record getRecord() {
            return null;
        }

        /**
         * Used to request options permissions; a null subscription means no request is made.
         */
        default BaseSubscription<?> getSubscription() {
            return null;
        }

        String getTitle();
    }

    /**
     * Result of getToolStartingIntent: either an intent to launch or an error message, each
     * constructor leaving the other field null.
     */
    public static class ToolStart {

        public final Intent intent;
        public final String errorMessage;
        /**
         * Set by tools whose intents must keep their own flags; openTool otherwise overwrites
         * them.
         */
        public boolean singleTop;

        /**
         * Private, so only code in MobileTool can build a start.
         */
        private ToolStart(Intent _intent) {
            intent = _intent;
            errorMessage = null;
        }

        private ToolStart(String _errorMessage) {
            intent = null;
            errorMessage = _errorMessage;
        }
    }

    /**
     * Path, query and fragment in that order; the fragment has no accessor here.
     */
    public static class UrlParts extends Triple<String, String, String> {
        public UrlParts(String path, String query, String view) {
            super(path, query, view);
        }

        /**
         * Both accessors pass their value through StringUtils.notNull, so callers compare and
         * measure them without null checks.
         */
        public String query() {
            return StringUtils.notNull(getSecond());
        }

        public String path() {
            return StringUtils.notNull(getFirst());
        }
    }
}
