/*
 * Runs the app platform's life cycle as one static instance. init builds that instance and starts
 * initAsync, which registers the network receiver on the calling thread and then runs initApp on a
 * background thread; on success that thread creates the ScreenReceiver, sets initialized and
 * broadcasts PLATFORM_READY. ScreenReceiver turns screen-off, screen-on and minute-tick broadcasts
 * into onScreenOff, onScreenOn and handleTickRefresh, which unsubscribe, resubscribe or refresh
 * both the SubscriptionRegistrar held in logger and subscriptions(). destroyApp and
 * shutdownSession undo this setup and clear initialized. The upgrade state comes from comparing
 * the stored build id with the current one.
 */
package app.attrs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import actions.ActionKeys;

import atws.activity.base.BaseActivityHelper;
import atws.app.TwsApp;
import atws.shared.app.AppServices;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.ConfigLoader;
import atws.shared.app.FeatureFlags;
import atws.shared.app.NetworkStateReciever;
import atws.shared.app.PlatformRegistry;
import atws.shared.app.StartupScheduler;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.PersistentFileUtils;
import atws.shared.persistent.SharedPersistentStorage;
import atws.shared.persistent.UserStorage;
import atws.shared.ui.component.GuardedWebView;
import atws.shared.ui.tooltip.TooltipFactory;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.UiState;

import auth.AuthCallback;
import auth.AuthManager;

import bootstrap.Bootstrap;

import cache.CacheManager;

import com.connection.connect.BaseConnectLogic;

import text.StringUtils;

import config.UiConfig;

import control.AppContext;
import control.AppFeatures;
import control.DisconnectParams;

import features.FeatureManager;

import login.LoginData;

import notifications.NotificationHost;
import notifications.NotificationUIManager;

import resources.ResourceLoader;

import services.ServiceStarter;

import activity.ActivityTracker;

import utils.AppLogger;
import utils.Environment;
import utils.SessionTracker;

public class AppPlatform extends BaseTwsPlatform {
	/**
	 * Set only by the init thread after initApp succeeds and cleared by shutdownSession; isRunning
	 * and destroyApp rely on it.
	 */
	public static boolean initialized = false;
	public static AppPlatform instance;
	public NetworkStateReciever networkReceiver = new NetworkStateReciever();
	/**
	 * Despite the name, this is the SubscriptionRegistrar that screen, tick, resume and pause
	 * events subscribe, refresh and unsubscribe.
	 */
	public SubscriptionRegistrar logger = new SubscriptionRegistrar();
	/**
	 * Null until the init thread finishes and again after shutdownSession, which is why
	 * shutdownSession checks it before unregistering.
	 */
	public ScreenReceiver screenReceiver;

	public static AppPlatform getInstance() {
		return instance;
	}

	public AppPlatform(PlatformContext platformCtx) {
		super(platformCtx);
	}

	public static void init(PlatformContext ctx) {
		// A second init logs and returns, so the first instance and its background init are kept.
		if (instance != null) {
			Log.e("aTws", "Duplicate platform init call!");
			AppLogger.error("Duplicate platform init call!");
			return;
		}
		instance = new AppPlatform(ctx);
		// Returns before initApp finishes; callers learn of completion from isInitialized or the
		// PLATFORM_READY broadcast.
		instance.initAsync();
	}

	public static boolean isInitialized() {
		return initialized;
	}

	@Override
	public boolean isRunning() {
		return isInitialized();
	}

	public static TwsApp getApp() {
		return TwsApp.instance();
	}

	public static Context getAppContext() {
		return getApp().getApplicationContext();
	}

	public final void initAsync() {
		Log.i("aTws", "******* PLATFORM INIT**********");
		PlatformRegistry.register(this);
		// Registered before the background thread starts; destroyApp unregisters it.
		TwsApp.instance().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		Thread thread = new Thread("Platform init") {
			@Override
			public void run() {
				try {
					AppPlatform.this.initApp();
					// The ScreenReceiver constructor registers itself, so screen and tick events
					// are handled only after initApp succeeded.
					screenReceiver = new ScreenReceiver();
					initialized = true;
					AppLogger.log("******* PLATFORM DONE**********", true);
					TwsApp.instance().sendBroadcast(new Intent("atws.app.service.PLATFORM_READY"));
				} catch (Exception e) {
					AppLogger.error("Platform init error: " + e, e);
					// Rethrowing ends the init thread with an uncaught exception; initialized
					// stays false and no ready broadcast is sent.
					throw new RuntimeException(e);
				}
			}
		};
		thread.start();
	}

	public final void shutdownSession(boolean killVM) {
		if (screenReceiver != null) {
			screenReceiver.unregister();
			screenReceiver = null;
		}
		BaseConnectLogic.instance().disconnect();
		CacheManager.clear();
		// Only with killVM true is the client also disconnected with logout and no reconnect and
		// its session reset; destroyApp passes its sendClientLogout value here.
		if (killVM) {
			AppClient client = AppClient.getInstance();
			client.disconnect(new DisconnectParams().withReconnect(false).withLogout(true));
			client.resetSession();
		}
		AppServices.shutdown();
		SessionTracker.instance().stop();
		SessionTracker.reset();
		SharedPersistentStorage.destroy();
		// Cleared last, after every service is stopped, so isRunning stays true during the
		// teardown.
		initialized = false;
	}

	/**
	 * The onPause call below unsubscribes (unless the UI is suspended) and suspends
	 * notifications.
	 */
	public void onScreenOff() {
		// The session handler and the registrar are both told the screen is off and lose their
		// listeners before onPause runs.
		LoginSubscription sh = AppClient.getInstance().getSessionHandler();
		sh.setScreenOn(false);
		sh.setListener(null);
		SubscriptionRegistrar.setScreenOn(false);
		SubscriptionRegistrar.setListener(null);
		onPause();
	}

	public void onScreenOn() {
		AppClient c = AppClient.getInstance();
		c.getSessionHandler().setScreenOn(true);
		SubscriptionRegistrar.setScreenOn(true);
		// With no activity on top the app is in the background, so resubscribing is left to the
		// next onResume.
		if (ActivityTracker.topActivity() != null) {
			logger.subscribe();
			subscriptions().subscribe();
		} else {
			AppLogger.debug("Screen is turned on but aTws is in background");
		}
	}

	public class ScreenReceiver extends BroadcastReceiver {
		public ScreenReceiver() {
			AppPlatform.getApp().registerReceiver(this, createFilter());

		}

		public final IntentFilter createFilter() {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_TIME_TICK);
			return filter;
		}

		public void unregister() {
			AppPlatform.getApp().unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			String act = intent.getAction();
			// Separate checks per action; each broadcast carries one action, so at most one branch
			// runs.
			if (act.equals(Intent.ACTION_SCREEN_OFF)) {
				AppLogger.log("Screen is off",true);
				AppPlatform.this.onScreenOff();
			}
			if (act.equals(Intent.ACTION_SCREEN_ON)) {
				AppLogger.log("Screen is on",true);
				AppPlatform.this.onScreenOn();
			}

			if (act.equals(Intent.ACTION_TIME_TICK)) {
				AppLogger.debug("Tick");
				AppPlatform.this.handleTickRefresh();
			}
		}
	}

	/**
	 * Runs on each ACTION_TIME_TICK, which the system sends once a minute while the receiver is
	 * registered.
	 */
	public final void handleTickRefresh() {
		logger.refresh();
		if (AppContext.instance().connection().isConnected()) {
			subscriptions().refresh();
		} else {
			// When the connection is down it authenticates first; both callbacks refresh, so
			// subscriptions refresh whether or not login succeeds.
			AuthManager.authenticate(true, new AuthCallback() {
				@Override
				public void onSuccess() {
					AppPlatform.this.subscriptions().refresh();
				}

				@Override
				public void onFailure() {
					AppPlatform.this.subscriptions().refresh();
				}
			});
		}
	}

	public void postInit() {
		AppLogger.log("platformPostInit()", true);
		if (AppFeatures.isFeatureEnabled()) {
			// FeatureManager is initialized before load, and both run only when the feature switch
			// is on.
			FeatureManager.init();
			FeatureManager.load();
		}

		TwsApp.instance().setCallback(null);
		ServiceStarter.start();

		// The host posts notification work to the main thread and always reports itself enabled
		// and ready.
		NotificationUIManager.init(new NotificationHost() {
			@Override
			public void post(Runnable r) {
				BaseTwsPlatform.runOnMainThread(r);
			}

			@Override
			public boolean isEnabled() {
				return true;
			}

			@Override
			public boolean isReady() {
				return true;
			}
		});
		AppLogger.log("platformPostInit() FINISHED", true);
	}

	@Override
	public void destroyApp(boolean unconditional, boolean killVM, boolean sendClientLogout) {
		// killVM false means a restart: for example destroyApp(true, false, false) tears down the
		// session but skips killVm.
		boolean duringRestart = !killVM;
		if (SessionTracker.current() != null) {
			AppLogger.log(String.format(
					"TwsPlatform.destroyApp(unconditional=%s, killVM=%s, sendClientLogout=%s, initialized=%s) called",
					unconditional, killVM, sendClientLogout, initialized), true);
		}

		try {
			// Caught broadly so a failed unregister, such as on a second destroyApp, does not stop
			// the rest of the teardown.
			getApp().unregisterReceiver(networkReceiver);
		} catch (Throwable e) {
			AppLogger.error("Failed to unregister NetworkStateReceiver", e);
		}
		getApp().release();
		NotificationUIManager.destroy();
		// Session teardown runs only when init had finished; before that there is no screen
		// receiver or started session to stop.
		if (initialized) {
			AppLogger.log("TwsPlatform.onDestroy called on running app", true);
			shutdownSession(sendClientLogout);
		}
		if (!duringRestart) {
			BaseTwsPlatform.killVm();
		}
	}

	/**
	 * Resume subscribes and resumes notifications, and onPause unsubscribes (unless the UI is
	 * suspended) and suspends them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		logger.subscribe();
		subscriptions().subscribe();
		NotificationUIManager.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// While the UI is suspended, subscriptions are kept even though notifications are still
		// suspended.
		if (!UiState.isSuspended()) {
			logger.unsubscribe();
			subscriptions().unsubscribe();
		}
		NotificationUIManager.suspend();
	}

	@Override
	public void initApp() {
		// Bootstrap and service startup run before the base class initApp, and resources load
		// before density and UI config are set.
		Bootstrap.run();
		AppServices.startup();
		super.initApp();

		ResourceLoader.load();

		Context appContext = getAppContext();

		BaseUIUtil.setDensity(appContext.getResources().getDisplayMetrics().density);
		UiConfig.initialize();

		// The previous build id must be read before the current one is saved, or
		// computeUpgradeState would always see equal ids and return NORMAL.
		String lastBuildId = AppSettings.instance.getBuildId();
		AppSettings.instance.setOsVersion(Build.VERSION.RELEASE);

		Environment env = Environment.instance();
		AppSettings.instance.setBuildId(env.buildId());
		AppSettings.instance.setVersion("8.4.762");
		AppSettings.instance.setBuildDate("04/03/2024 13:09 PM");
		AppSettings.instance.setBuildBranch("build_1762_renav34_release_support");
		LoginData.init(null);
		setUpgradeState(computeUpgradeState(lastBuildId, env.buildId()));
		AppLogger.log("upgradeState=" + BaseTwsPlatform.getUpgradeState());
		// Only NEW_USER or UPGRADE is stored as the last upgrade state; a normal start leaves the
		// earlier value in place.
		if (BaseTwsPlatform.getUpgradeState() != UpgradeState.NORMAL) {
			AppSettings.instance.setLastUpgradeState(BaseTwsPlatform.getUpgradeState().codeName());
		}

		GuardedWebView.setAcceptFileSchemeCookies();

		BaseActivityHelper.init();

		UserStorage.init(appContext);
		ConfigLoader.load();

		// The tracker is started before its saved data is loaded.
		SessionTracker.instance().start();
		SessionTracker.instance().load();
		FeatureFlags.init();

		BaseConnectLogic.instance().initialize();
		AppInitializer.initialize();
		StartupScheduler.schedule(null, true, null);
		initServices();
		if (Environment.instance().isDevBuild()) {
			ActionKeys.init();
		}

		PersistentFileUtils.deleteNewsTempFiles(appContext);
		// Fully qualified because control.AppContext is imported under the same simple name.
		atws.shared.app.AppContext ctx = atws.shared.app.AppContext.instance();
		if (ctx != null) {
			ctx.init(appContext);
		}
		// Settings apply the upgrade state only after every service above is initialized.
		AppSettings.instance.applyUpgradeState(BaseTwsPlatform.getUpgradeState());
		TooltipFactory.init();
	}

	public static UpgradeState getUpgradeState() {
		// Before initApp stores a state, the base value may be null, so it is computed from the
		// stored and current build ids instead.
		UpgradeState upgradeState = BaseTwsPlatform.getUpgradeState();
		if (upgradeState == null) {
			upgradeState = computeUpgradeState(AppSettings.instance.getBuildId(), Environment.instance().buildId());
		}
		return upgradeState;
	}

	/**
	 * An empty stored id gives NEW_USER; stored "100" with current "100" gives NORMAL, and stored
	 * "100" with current "101" gives UPGRADE.
	 */
	public static UpgradeState computeUpgradeState(String lastBuildId, String currentBuildId) {
		return StringUtils.isEmpty(lastBuildId)
				? UpgradeState.NEW_USER
				: StringUtils.areEqual(lastBuildId, currentBuildId) ? UpgradeState.NORMAL : UpgradeState.UPGRADE;
	}
}
