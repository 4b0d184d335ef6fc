/*
 * Drives a REST web app session whose account follows an account chooser, where leaving or
 * switching accounts is negotiated with the web page. A user pick in the chooser is stored as
 * requestedAccount, the chooser is disabled and a back press is sent to the page; prepareBackPress
 * marks the session REQUESTED and backPressMessage sends a cancel action. The page's cancel reply
 * arrives in preProcessCustomSentData and is handled on the UI thread. When no activity is
 * attached, the reply is parked in pendingMessage until the next preBind. The reply either closes
 * the screen, applies the requested account and closes the web app, or rolls the chooser back,
 * while the inner URL logic builds the request URL from the page configuration and the current
 * account.
 */
package atws.activity.webdrv.restapiwebapp.taxlot;

import android.app.Activity;
import android.widget.Toast;

import account.Account;
import account.AccountListener;
import atws.activity.base.ActivityDelegate;
import atws.activity.webdrv.BackPressMessage;
import atws.activity.webdrv.IAccountChooserContextProvider;
import atws.activity.webdrv.WebDrivenFragment;
import atws.activity.webdrv.restapiwebapp.RestWebAppBase;
import atws.activity.webdrv.restapiwebapp.RestWebAppUrlLogic;
import atws.activity.webdrv.restapiwebapp.TypedRestWebAppUrlLogic;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.util.MaskUtils;
import atws.shared.web.WebAppDataHolder;

import text.StringUtils;

import l10n.Strings;

import org.json.JSONException;
import org.json.JSONObject;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.AppLogger;
import utils.CredentialCodec;
import utils.SsoDefaults;

import webdrv.RestWebAppType;

public class TaxOptimizerWebAppSubscription extends RestWebAppBase {
    /**
     * Set from accountChooserEnabled by resetState and cleared by clearState; while false,
     * onAccountChanged ignores every chooser selection.
     */
    public boolean allowAccountChangeEvents = false;

    /**
     * Account picked in the chooser but not yet applied; set only when it differs from the current
     * account, cleared by rollbackAccount and resetState, and applied by processCancelAction once
     * the page allows exit.
     */
    public Account requestedAccount;

    /**
     * Cancel reply that arrived while no activity was attached; preBind replays it through
     * preProcessCustomSentData and then clears it.
     */
    public JSONObject pendingMessage;


    /**
     * Progress of a close negotiation: INITIAL when idle, REQUESTED once a back press has been
     * routed to the page, EXIT_ALLOWED once the page agreed to exit and a real back press follows.
     */
    public enum CloseSessionDialogState {
        INITIAL,
        REQUESTED,
        EXIT_ALLOWED
    }
    public CloseSessionDialogState closeSessionState;

    /**
     * When false, rollbackAccount does nothing, preBind leaves the chooser alone and resetState
     * keeps account change events disabled.
     */
    public final boolean accountChooserEnabled;

    public TaxOptimizerWebAppSubscription(final BaseSubscription.SubscriptionContext context, final WebAppDataHolder webAppDataHolder, Account account, boolean accountChooserEnabled) {
        super(context, webAppDataHolder);

        setAccount(account);
        this.accountChooserEnabled = accountChooserEnabled;
    }

    /**
     * Registered on the chooser in preBind and removed in postUnbind; rollbackAccount detaches it
     * briefly while resetting the chooser.
     */
    public final AccountListener accountListener = new AccountListener() {
        @Override
        public void accountSelected(Account newAccount) {
            TaxOptimizerWebAppSubscription.this.onAccountChanged(newAccount);
        }
    };

    /**
     * Does nothing when events are off or the pick equals the current account. Otherwise the
     * chooser stays disabled until rollbackAccount re-enables it, and the page is asked through a
     * back press whether it may be left; the actual switch happens later in processCancelAction.
     */
    private void onAccountChanged(Account newAccount) {
        if (this.allowAccountChangeEvents) {
            if (!StringUtils.isSameAccount(getAccount(), newAccount)) {
                AccountChoicerView accountChoicerView = getAccountChoicerView2(getDelegate());
                if (accountChoicerView != null) {
                    accountChoicerView.setEnabled(false);
                }

                this.requestedAccount = newAccount;

                // The delegate must be a WebDrivenFragment here, since it is cast without a type
                // check.
                ActivityDelegate delegate = getDelegate();
                if (delegate != null) {
                    ((WebDrivenFragment) delegate).sendBackPressToWebApp();
                }
            }
        }
    }

    /**
     * Reads the page's answer from the nested "data" object, where missing flags count as false.
     * With exit true and no requested account the screen closes; with exit true and a different
     * requested account that account is applied and the web app closed; with exit true and the
     * same account nothing happens. With exit false, wait true leaves everything pending, while
     * for example {"exit":false,"wait":false} rolls the chooser back and resets the state to
     * INITIAL.
     */
    private void processCancelAction(JSONObject data) {
        JSONObject payload = data.optJSONObject("data");

        if (payload != null) {
            if (payload.optBoolean("exit", false)) {
                if (requestedAccount == null) {
                    if (AppLogger.isDebugEnabled()) {
                        AppLogger.debug("TaxOptimizerWebAppSubscription.preProcessCustomSentData exit allowed. CloseSessionDialogState = EXIT_ALLOWED");
                    }
                    closeSession(CloseSessionDialogState.EXIT_ALLOWED);
                } else if (!StringUtils.isSameAccount(getAccount(), requestedAccount)) {
                    setAccount(requestedAccount);

                    if (AppLogger.isDebugEnabled()) {
                        AppLogger.debug("TaxOptimizerWebAppSubscription.preProcessCustomSentData exit not allowed. Account changing");
                    }
                    closeWebApp();
                }
            } else if (!payload.optBoolean("wait", false)) {
                rollbackAccount();

                closeSessionState = CloseSessionDialogState.INITIAL;
                if (AppLogger.isDebugEnabled()) {
                    AppLogger.debug("TaxOptimizerWebAppSubscription.preProcessCustomSentData account rolled back. CloseSessionDialogState = INITIAL");
                }
            }
        }
    }

    /**
     * Drops the pending account and puts the chooser back on the current account, enabled again,
     * with a toast. Without an activity or chooser it only logs a warning, leaving the chooser as
     * it was.
     */
    public final void rollbackAccount() {
        if (!accountChooserEnabled) {
            return;
        }

        requestedAccount = null;
        ActivityDelegate delegate = getDelegate();
        if (delegate != null) {
            AccountChoicerView accountChoicerView = getAccountChoicerView2(delegate);
            Activity activity = delegate.getActivity();

            if (activity != null && accountChoicerView != null) {
                // The listener is detached around the programmatic reselect so that any selection
                // callback raised by it does not reach onAccountChanged and start a new
                // negotiation.
                accountChoicerView.removeAccounListener(accountListener);
                accountChoicerView.selectedAccount(getAccount());
                accountChoicerView.updateAdapterSelection();
                accountChoicerView.setEnabled(true);
                accountChoicerView.addAccounListener(accountListener);

                Toast.makeText(activity, Strings.get(R.string.ACCOUNT_ROLLBACK), Toast.LENGTH_LONG).show();
            } else {
                AppLogger.warn("TaxOptimizerWebAppSubscription.rollbackAccount can't account rollback. activity is NULL: " + (activity == null) + " view is NULL: " + (accountChoicerView == null));
            }
        } else {
            AppLogger.warn("TaxOptimizerWebAppSubscription.rollbackAccount can't enabled account rollback. Fragment not found");
        }
    }

    /**
     * Stores the given state and imitates a back press.
     */
    public final void closeSession(CloseSessionDialogState state) {
        // The state is stored first so it is already in place when onBackPressed runs; with no
        // activity only the state changes.
        closeSessionState = state;

        Activity activity = activity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public BackPressMessage prepareBackPress() {
        // Each back press routed to the page marks the negotiation as REQUESTED, which preBind
        // uses to keep showing requestedAccount after a rebind.
        closeSessionState = CloseSessionDialogState.REQUESTED;
        if (AppLogger.isDebugEnabled()) {
            AppLogger.debug("TaxOptimizerWebAppSubscription.sendBackPressToWebApp. CloseSessionDialogState = REQUESTED");
        }

        return super.prepareBackPress();
    }

    @Override
    public void resetState() {
        // Returns to idle with no pending account, enabling chooser events only when the chooser
        // itself is enabled.
        closeSessionState = CloseSessionDialogState.INITIAL;
        requestedAccount = null;
        allowAccountChangeEvents = accountChooserEnabled;

        super.resetState();
    }

    @Override
    public String preProcessCustomSentData(final JSONObject data, String action) {
        // Ignored actions and unknown actions are dropped, the latter with a warning; the method
        // returns null in every case.
        if (isIgnoredAction(action)) {
            return null;
        }

        if (StringUtils.isEqual(action, "cancel")) {
            if (AppLogger.isDebugEnabled()) {
                AppLogger.debug("TaxOptimizerWebAppSubscription.preProcessCustomSentData CANCEL action processing");
            }

            Activity activity = activity();
            if (activity != null) {
                // processCancelAction updates views, so it is posted to the UI thread rather than
                // run on the calling thread.
                activity.runOnUiThread(() -> processCancelAction(data));
            } else {
                pendingMessage = data;
                AppLogger.debug("TaxOptimizerWebAppSubscription.preProcessCustomSentData can't process cancel action. activity is null. Message delayed");
            }


        } else {
            AppLogger.warn(String.format("TaxOptimizerWebAppSubscription.preProcessCustomSentData: unknown action \"%s\"(%s)", action, data));
        }

        return null;
    }

    @Override
    public boolean canSubscribe() {
        // An account is required on top of the base conditions, because the URL logic reads it.
        return super.canSubscribe() && getAccount() != null;
    }

    @Override
    public void postUnbind(ActivityDelegate delegate) {
        // Mirrors preBind, which registered this listener on the same chooser.
        AccountChoicerView accountChoicerView = getAccountChoicerView2(delegate);
        if (accountChoicerView != null) {
            accountChoicerView.removeAccounListener(this.accountListener);
        } else {
            AppLogger.warn("TaxOptimizerWebAppSubscription.postUnbind can't remove account listener. AccountChoicerView is not found");
        }

        super.postUnbind(delegate);
    }

    @Override
    public BackPressMessage backPressMessage() {
        // Builds {"action":"cancel"}, the same action name preProcessCustomSentData handles on the
        // page's reply; null is returned only when building the JSON fails.
        JSONObject data = new JSONObject();
        try {
            data.put("action", "cancel");

            return new BackPressMessage(data.toString());
        } catch (JSONException e) {
            AppLogger.error("WebDrivenSubscription.backPressMessage: " + e, e);
        }

        return null;
    }

    @Override
    public void clearState() {
        // Unlike resetState, this disables chooser events outright and leaves requestedAccount
        // untouched.
        closeSessionState = CloseSessionDialogState.INITIAL;
        allowAccountChangeEvents = false;

        super.clearState();
    }

    @Override
    public void preBind(ActivityDelegate delegate) {
        if (accountChooserEnabled) {
            AccountChoicerView accountChoicerView = getAccountChoicerView2(delegate);
            if (accountChoicerView != null) {
                // While a switch is being negotiated, the rebound chooser keeps showing the
                // requested account instead of the current one.
                if (closeSessionState == CloseSessionDialogState.REQUESTED && requestedAccount != null) {
                    accountChoicerView.selectedAccount(requestedAccount);
                } else if (getAccount() != null) {
                    accountChoicerView.selectedAccount(getAccount());
                }

                accountChoicerView.onResume();
                accountChoicerView.addAccounListener(accountListener);
            } else {
                AppLogger.warn("TaxOptimizerWebAppSubscription.preBind can't add account listener. AccountChoicerView is not found");
            }
        }

        super.preBind(delegate);

        // The parked reply is replayed only after the base binding has run.
        if (pendingMessage != null) {
            AppLogger.debug("TaxOptimizerWebAppSubscription.preBind unprocessed message found. Message: " + pendingMessage);
            preProcessCustomSentData(pendingMessage, "cancel");
            pendingMessage = null;
        }
    }

    @Override
    public BaseSubscription.SurvivalLevel getSurvivalLevel() {
        return BaseSubscription.SurvivalLevel.UNSUBSCRIBE_ON_DISCONNECT;
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        // Without a page configuration the URL logic gets no contract id, symbol, company name or
        // execution id.
        if (pageConfig != null) {
            return new TaxOptimizerUrlLogic(this, pageConfig.getConId(), pageConfig.getSymbol(), pageConfig.getCompanyName(), pageConfig.getExecId());
        } else {
            return new TaxOptimizerUrlLogic(this, null, null, null, null);
        }
    }

    /**
     * Returns null for delegates that do not provide an account chooser; each caller here checks
     * for null.
     */
    public final AccountChoicerView getAccountChoicerView2(ActivityDelegate delegate) {
        if (delegate instanceof IAccountChooserContextProvider) {
            return ((IAccountChooserContextProvider) delegate).getAccountChoicerView();
        } else {
            return null;
        }
    }

    public CloseSessionDialogState getCloseSessionState() {
        return closeSessionState;
    }

    @Override
    public String maskUrlForLog(String url) {
        // Without URL logic nothing of the URL is logged; otherwise the base masking runs first
        // and the account id is masked on top of it.
        if (urlLogic != null) {
            String maskedUrl = super.maskUrlForLog(url);
            return urlLogic.obfuscate(maskedUrl);
        }

        return "URL was not obfuscated and will not be logged";
    }

    public void setCloseSessionState(CloseSessionDialogState state) {
        this.closeSessionState = state;
    }

    public void dumpState() {
        AppLogger.log("-------------------- Tax Optimizer subscription data dump start --------------------", true);
        AppLogger.log("Webapp loading URL: " + (urlLogic != null ? urlLogic.getUrl() : "unknown. Logic is unavailable"), true);
        AppLogger.log("Current account: " + getAccount(), true);
        AppLogger.log("Requested account: " + requestedAccount, true);
        AppLogger.log("Close session dialog state: " + closeSessionState, true);
        AppLogger.log("Account chooser enabled: " + accountChooserEnabled, true);
        AppLogger.log("Allow process account change events: " + allowAccountChangeEvents, true);
        AppLogger.log("-------------------- Tax Optimizer subscription data dump finish -------------------", true);
    }

    /**
     * URL logic that always requires SSO and allows caching. The account is read live from the
     * outer subscription, so an account applied by processCancelAction is used by the next URL
     * built.
     */
    public class TaxOptimizerUrlLogic extends TypedRestWebAppUrlLogic {
        public final Integer conId;
        public final String symbol;
        public final String companyName;
        public final String execId;

        public TaxOptimizerUrlLogic(RestWebAppUrlLogic.UrlLogicContext context, Integer conId, String symbol, String companyName, String execId) {
            super(context, RestWebAppType.TAX_OPTIMIZER);

            this.conId = conId;
            this.symbol = symbol;
            this.companyName = companyName;
            this.execId = execId;
        }

        @Override
        public boolean requiresSso() {
            return true;
        }

        @Override
        public boolean allowsCache() {
            return true;
        }

        @Override
        public Integer getConId() {
            return conId;
        }

        @Override
        public Account getAccount() {
            return TaxOptimizerWebAppSubscription.this.getAccount();
        }

        /**
         * Each occurrence of the current account id in the already masked URL is replaced by its
         * masked form.
         */
        @Override
        public String obfuscate(String url) {
            String obfuscated = super.obfuscate(url);
            Account account = getAccount();
            if (account != null) {
                String acc = account.getAccountId();
                String maskedAccount = MaskUtils.mask(acc);
                obfuscated = obfuscated.replace(acc, maskedAccount);
            }

            return obfuscated;
        }

        @Override
        public StringBuilder composeUrlParams(RestWebAppSsoParamsMgr.SsoParams ssoParams) throws RestWebAppUrlLogic.URLComposeException {
            // execID is appended as is, while symbol and companyName go through the masked
            // variant.
            StringBuilder url = super.composeUrlParams(ssoParams);

            SsoDefaults.appendParam(url, "execID", execId);
            SsoDefaults.appendMaskedParam(url, "symbol", symbol);
            SsoDefaults.appendMaskedParam(url, "companyName", companyName);

            return url;
        }
    }
}
