/*
 * Drives the RO-RW switch for one context provider: each instance tags its requests with that
 * provider's subscription key and listens on a local broadcast action for upgrade intents carrying
 * its own key. Requests go through startOrProceed. That method either hands the work straight to
 * an RoRwUpgradeHandler or callback, or stores it in AppContext and opens the login activity.
 * handleUpgradeIntent then turns an upgrade intent into an activity start or a dialog. The
 * receiver stays registered with the application-context broadcast manager until unregister
 * removes it and empties the provider.
 */
package atws.shared.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import atws.shared.app.AppContext;
import atws.shared.util.Action;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.VideoTaskUtil;

import com.connection.auth2.AuthConfig;

import activity.ActivityTracker;

import ssoserver.SsoAction;

import utils.AccountId;
import text.StringUtils;
import utils.AppLogger;
import utils.LoggerFactory;

public class RoRwSwitchLogic implements RoRwUpgradeHandler {
    public String getLogTag() {
        return "RoRwSwitchLogic";
    }

    /**
     * Tag plus hashCode, so log lines from several live instances can be told apart.
     */
    public final LoggerFactory logger = new LoggerFactory(getLogTag() + '@' + hashCode());
    /**
     * Shared by the three launch methods as the fallback when the provider holder is empty, as it
     * is after unregister.
     */
    public final Runnable noContextHandler = () -> reportNoContext();

    public AccountId<ContextProvider> provider;
    /**
     * Written by the receiver on every broadcast. It becomes true when the originator equals this
     * instance's key and false for any other originator, a null one included.
     */
    public boolean started;
    /**
     * Fixed at construction. sendRoRwUpgrade stamps it as the originator, and the receiver only
     * acts on intents that carry it.
     */
    public final String subscriptionKey;

    public BroadcastReceiver roRwReceiver;

    public RoRwSwitchLogic(ContextProvider provider) {
        this.provider = AccountId.of(provider);
        subscriptionKey = provider.createSubscriptionKey().getKey();
        roRwReceiver = new BroadcastReceiver() {
            private void handleReceive(Intent intent, Context context, ContextProvider provider) {
                String originator = intent.getStringExtra("atws.base.RO_RW.originator");
                ActivityState state = provider.states();
                // Broadcasts from every instance share one action, so only the instance whose key
                // matches reacts. A match while the provider's state is not active is logged and
                // dropped.
                if (StringUtils.areEqual(originator, subscriptionKey)) {
                    if (state.isActive()) {
                        onRoRwUpgrade(context, intent);
                    } else {
                        AppLogger.warn(String.format("onRoRwUpgrade:provider \"%s\" handled RO-RW switch but skipped due current state=\"%s\"", provider.getActivity(), state));
                    }
                }
                // Updated even when the upgrade itself was skipped because the state was inactive.
                started = StringUtils.areEqual(originator, subscriptionKey);
            }

            private void reportMissingProvider() {
                logger.err(".BroadcastReceiver.onReceive. Context provider is absent");
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the outer field at delivery time, so once unregister has emptied it any
                // delivery only logs.
                RoRwSwitchLogic.this.provider.ifPresentOrElse(current -> handleReceive(intent, context, current), this::reportMissingProvider);
            }
        };
        // Registered against the application context rather than the provider's activity, so it
        // stays registered until unregister removes it through the same manager.
        LocalBroadcastManager.getInstance(ActivityTracker.instance().getContext().getApplicationContext()).registerReceiver(roRwReceiver, new IntentFilter("atws.RO_RW_UPGRADE_ACTION"));
    }

    public static void startActivityRwMode(Intent intent, ContextProvider provider) {
        startActivity(provider, intent, null);
    }

    public static void startActivityRwModeForResult(Intent intent, Integer startRequestCode, ContextProvider provider) {
        startActivity(provider, intent, startRequestCode);
    }

    public static void startActivityRwModeWithBundle(Intent intent, Integer startRequestCode, Bundle bundle, ContextProvider provider) {
        startTargetActivity(provider, intent, startRequestCode, bundle);
    }

    public static void startTargetActivity(ContextProvider provider, Intent intent, Integer startRequestCode, Bundle bundle) {
        try {
            // Rebuilds the intent from the component's class name, extras and flags, plus a key
            // from provider.createSubscriptionKey(), the request code and the bundle. It then
            // routes the result through startOrProceed with the provider's own switch logic as
            // handler. When no login is needed, dispatchUpgrade passes the rebuilt intent to that
            // handler's onRoRwUpgrade.
            startOrProceed(provider.getActivity(), null, null, ContextProvider.createActivityIntent(Class.forName(intent.getComponent().getClassName()), intent.getExtras(), provider.createSubscriptionKey().getKey(), intent.getFlags(), startRequestCode, bundle), provider.roRwSwitchLogic());
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded is only logged; nothing is started.
            AppLogger.error("RoRwSwitchLogic.startActivity due class was not found in start Intent. " + e.getMessage());
        }
    }

    private void sendRoRwUpgrade(Bundle extras, ContextProvider provider) {
        Activity parent = provider.getActivity();
        // With no activity, nothing is sent and nothing is logged.
        if (parent != null) {
            Intent intent = new Intent("atws.RO_RW_UPGRADE_ACTION");
            // Extras that are given are changed in place to carry the originator key before being
            // copied into the intent.
            if (extras != null) {
                extras.putString("atws.base.RO_RW.originator", subscriptionKey);
                intent.putExtras(extras);
            } else {
                intent.putExtra("atws.base.RO_RW.originator", subscriptionKey);
            }
            // Passed with no session type. In mobile-trading-only mode, startOrProceed then opens
            // login with this intent pending; otherwise the intent goes straight to this
            // instance's onRoRwUpgrade.
            startOrProceed(parent, null, null, intent, RoRwSwitchLogic.this);
        }
    }

    private void reportNoContext() {
        logger.err(".startActivityRwMode. Context provider is absent");
    }

    private void reportRoRwError() {
        logger.err(".startRoRwSwitch: Context provider is null");
    }

    private void startForResultInRwMode(int requestCode, ContextProvider provider) {
        Activity parent = provider.getActivity();
        if (parent != null) {
            // Same route as sendRoRwUpgrade, but with a dialog intent from
            // ContextProvider.createDialogIntent keyed by this instance's subscription key.
            startOrProceed(parent, null, null, ContextProvider.createDialogIntent(subscriptionKey, requestCode), this);
        }
    }

    private void reportRwDialogError() {
        logger.err(".showDialogInRwMode: Context provider is null");
    }

    public void launchActivity(Intent i) {
        provider.ifPresentOrElse(provider -> startActivityRwMode(i, provider), noContextHandler);
    }

    public void launchActivityForResult(Intent i, Integer startRequestCode) {
        provider.ifPresentOrElse(provider -> startActivityRwModeForResult(i, startRequestCode, provider), noContextHandler);
    }

    public void launchActivityWithBundle(Intent intent, Integer startRequestCode, Bundle bundle) {
        provider.ifPresentOrElse(provider -> startActivityRwModeWithBundle(intent, startRequestCode, bundle, provider), noContextHandler);
    }

    public void startRoRwSwitch(Bundle extras) {
        provider.ifPresentOrElse(provider -> sendRoRwUpgrade(extras, provider), this::reportRoRwError);
    }

    public boolean isStarted() {
        return started;
    }

    public static void startActivity(ContextProvider provider, Intent intent, Integer startRequestCode) {
        startTargetActivity(provider, intent, startRequestCode, null);
    }

    /**
     * Always returns true, even when the caller is null or the login package cannot be resolved.
     * The relogin extra is what sets this start apart from those made through startOrProceed.
     */
    public static boolean startFullAuth(Context activity) {
        try {
            if (activity != null) {
                Intent i = createAuthIntent(activity, null, null);
                i.putExtra("atws.app.auto.approval.relogin", true);
                activity.startActivity(i);
            } else {
                AppLogger.error("Unable to start full auth procedure due to missing caller activity!");
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            AppLogger.error(e);
        }
        return true;
    }

    public static boolean startOrCallback(Activity activity, Action<Context> callback) {
        return startIfAuthorized(activity, null, callback);
    }

    public static boolean startIfAuthorized(Context activity, SsoAction requiredSessionType, Action<Context> callback) {
        return startOrProceed(activity, requiredSessionType, callback, null, null);
    }

    // Either hands the request on right away (returns false) or starts the auth activity first (returns true).
    public static boolean startOrProceed(Context activity, SsoAction requiredSessionType, Action<Context> callback, Intent intentToStart, RoRwUpgradeHandler upgradeHandler) {
        // Let X be mobile-trading-only and Y be mobile trading allowed. With X, a read-only
        // session type dispatches at once, while a null or other type opens login. Without X and
        // without Y, the request always dispatches. Without X but with Y, only a null type
        // dispatches. Example: X false, Y true, type non-null passes all three returns and starts
        // login.
        boolean isMobileTradingOnly = AppContext.instance().isMobileTradingOnly();
        boolean isMobileTradingAllowed = AuthConfig.isMobileTradingAllowed();
        if (isMobileTradingOnly) {
            if (requiredSessionType != null && requiredSessionType.isReadOnly()) {
                dispatchUpgrade(activity, callback, intentToStart, upgradeHandler);
                return false;
            }
        } else if (!isMobileTradingAllowed) {
            dispatchUpgrade(activity, callback, intentToStart, upgradeHandler);
            return false;
        } else {
            if (requiredSessionType == null) {
                dispatchUpgrade(activity, callback, intentToStart, upgradeHandler);
                return false;
            }
        }
        // Returns true even when building the login intent failed and nothing started. The pending
        // intent or callback is stored only after the package context resolves.
        try {
            activity.startActivity(createAuthIntent(activity, intentToStart, callback));
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            AppLogger.error(e);
        }
        return true;
    }

    /**
     * Runs the callback (or starts the intent) in a session of the type: at once, or after the
     * authentication.
     */
    public static boolean run(Context activity, SsoAction requiredSessionType, Action<Context> callback, Intent intentToStart, RoRwUpgradeHandler upgradeHandler) {
        return startOrProceed(activity, requiredSessionType, callback, intentToStart, upgradeHandler);
    }

    public static Intent createAuthIntent(Context packageContext, Intent intentToStart, Action<Context> callback) throws android.content.pm.PackageManager.NameNotFoundException {
        // createPackageContext throws NameNotFoundException when BaseUIUtil.APP_PACKAGE cannot be
        // resolved, and every caller here catches and logs it.
        Intent i = new Intent(packageContext.createPackageContext(BaseUIUtil.APP_PACKAGE, 0), ActivityTracker.config().loginActivityClass());
        // Only one pending item is stored: an intent wins over a callback, and with both null
        // AppContext is left unchanged.
        if (intentToStart != null) {
            AppContext.instance().setPendingIntent(intentToStart);
        } else if (callback != null) {
            AppContext.instance().setPendingCallback(callback);
        }
        i.putExtra("atws.activity.transparent", true);
        i.putExtra("atws.activity.video.extra_started_from_video_task", VideoTaskUtil.isVideoTask(packageContext));
        return i;
    }

    public static void dispatchUpgrade(Context context, Action<Context> callback, Intent intentToStart, RoRwUpgradeHandler upgradeHandler) {
        // The handler takes precedence, and the callback is dropped when both are given; with
        // neither, nothing runs.
        if (upgradeHandler != null) {
            upgradeHandler.onRoRwUpgrade(context, intentToStart);
        } else if (callback != null) {
            callback.run(context);
        }
    }

    @Override
    public final boolean onRoRwUpgrade(Context context, Intent intent) {
        // A non-Activity context, such as the one handed to the receiver, falls back to the
        // provider's current activity. With no provider or no activity, the method returns false.
        if (!(context instanceof Activity)) {
            context = provider.map(ContextProvider::getActivity).orElse(null);
        }
        return context != null && handleUpgradeIntent((Activity) context, intent);
    }

    public void unregister() {
        // A second call skips the unregister step because the field is nulled below. Emptying the
        // provider makes later launch, switch and dialog calls only log.
        if (roRwReceiver != null) {
            LocalBroadcastManager.getInstance(ActivityTracker.instance().getContext().getApplicationContext()).unregisterReceiver(roRwReceiver);
        }
        provider = AccountId.empty();
        roRwReceiver = null;
    }

    /**
     * An activity-class extra takes priority over a dialog id. True means the intent was one of
     * these two kinds, even if the class could not be loaded.
     */
    public boolean handleUpgradeIntent(Activity app, Intent intent) {
        logger.log("onRoRwUpgrade app = " + app + " intent = " + intent);
        if (intent != null) {
            String targetClass = intent.getStringExtra("atws.base.RO_RW.activityclass");
            if (StringUtils.isNotEmpty(targetClass)) {
                try {
                    Class target = Class.forName(targetClass);
                    Intent targetIntent = new Intent();
                    targetIntent.setClass(app, target);
                    Bundle activityBundle = intent.getBundleExtra("atws.base.RO_RW.activitybundle");
                    if (activityBundle != null)
                        targetIntent.putExtras(activityBundle);
                    targetIntent.setFlags(intent.getFlags());

                    // Integer.MIN_VALUE is the sentinel for no request code and gives a plain
                    // startActivity. Any other value, say 5, gives startActivityForResult with 5.
                    int startForResultCode = intent.getIntExtra("atws.base.RO_RW.startForResultCode", Integer.MIN_VALUE);
                    if (startForResultCode == Integer.MIN_VALUE)
                        app.startActivity(targetIntent);
                    else
                        app.startActivityForResult(targetIntent, startForResultCode);

                } catch (ClassNotFoundException e) {
                    logger.err(" can't process intent. Class was not found for name " + targetClass);
                }
                return true;
            }

            // Same sentinel: without a dialog id, the intent is not one this method handles and
            // false is returned.
            int dialogId = intent.getIntExtra("atws.base.RO_RW.dialogId", Integer.MIN_VALUE);
            if (dialogId != Integer.MIN_VALUE) {
                app.showDialog(dialogId);
                return true;
            }
        }
        return false;
    }

    public void showDialogInRwMode(int dialogId) {
        provider.ifPresentOrElse(provider -> startForResultInRwMode(dialogId, provider), this::reportRwDialogError);
    }
}
