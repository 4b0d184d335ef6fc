/*
 * Exposes app services to BridgeApi callers by forwarding nearly every call to an app-wide
 * singleton such as AppContext, AppSettings, UarDataManager or BaseUIUtil, and owns the logger,
 * session store, alerts and tasks objects it hands out. encodeToken and decodeToken form a pair: a
 * string goes to UTF-8 bytes, is encrypted by the token manager and Base64-encoded, and the
 * reverse steps recover it. Several boolean queries only report a stored AppSettings flag, so
 * their answers change only when those settings change.
 */
package app.attrs;

import android.util.Base64;

import atws.impact.userapplstatus.UserApplicationStateManager;
import atws.shared.app.Analytics;
import atws.shared.app.AppContext;
import atws.shared.app.FeatureFlags;
import atws.shared.persistent.AppSettings;
import atws.shared.uar.UserAccessRight;
import atws.shared.util.BaseUIUtil;

import auth.LoginChecker;

import com.connection.auth2.EncryptedToken;
import com.connection.auth2.SessionToken;
import com.connection.auth2.XYZSessionTokenType;

import text.StringUtils;

import control.DataProvider;
import control.SessionStore;

import login.LoginData;

import providers.AlertsProvider;
import providers.DefaultSessionStore;
import providers.TasksProvider;

import app.uar.UarDataManager;

import utils.AppLogger;
import utils.BridgeApi;
import utils.BridgeLogger;
import utils.DefaultBridgeLogger;

import webdrv.WebCache;

public class AppBridge implements BridgeApi {

	/**
	 * Not final: starts as a DefaultBridgeLogger and is replaced by setLogger, so getLogger
	 * returns whichever was set last.
	 */
	public BridgeLogger logger;
	public final SessionStore sessionStore;
	public final AlertsProvider alerts;
	public final TasksProvider tasks;

	public AppBridge() {
		logger = new DefaultBridgeLogger();
		sessionStore = new DefaultSessionStore();
		alerts = new AlertsProvider();
		tasks = new TasksProvider();
	}

	@Override
	public EncryptedToken encodeToken(String tokenStr) {
		// Stays null when tokenStr is null or empty or the UTF-8 conversion throws, and null input
		// then gives a null result rather than an encrypted empty token.
		byte[] tokenData = null;
		try {
			if (StringUtils.isNotEmpty(tokenStr)) {
				tokenData = tokenStr.getBytes("UTF-8");
			}
		} catch (Exception e) {
			AppLogger.error(e);
		}
		if (tokenData == null) {
			return null;
		} else {
			// The token type that encrypt reports is stored in the EncryptedToken so decodeToken
			// can rebuild a SessionToken of the same type before decrypting.
			SessionToken encodedToken = AppContext.instance().tokenManager().encrypt(tokenData, XYZSessionTokenType.K_IN_MEMORY);
			// Flag 0 is Base64.DEFAULT, the same flag decodeToken passes to Base64.decode, so the
			// text round-trips.
			String encodedTokenStr = Base64.encodeToString(encodedToken.getData(), 0);
			return new EncryptedToken(encodedToken.getTokenType(), encodedTokenStr);
		}
	}

	@Override
	public boolean hasTaxBasisAccess() {
		return UarDataManager.instance.isPermitted(UserAccessRight.TAX_BASIS_DECLARATION);
	}

	@Override
	public void setLogger(BridgeLogger logger) {
		this.logger = logger;
	}

	@Override
	public boolean isFlagOn() {
		return AppSettings.instance.isImpactBuildSimulation();
	}

	@Override
	public boolean isAppInForeground() {
		return AppContext.isInForeground();
	}

	@Override
	public void trackAbFeatures() {
		Analytics.logEvent(Analytics.Event.AB_FEATURES);
	}

	@Override
	public CharSequence toDisplayText(String input) {
		return BaseUIUtil.toDisplayText(input);
	}

	@Override
	public String formatText(String input) {
		return BaseUIUtil.formatText(input);
	}

	@Override
	public String decodeToken(EncryptedToken encodedToken) {
		if (encodedToken == null) {
			return null;
		} else {
			// Stays null when decrypt returns null or the UTF-8 conversion fails, so callers
			// cannot tell those cases from a null token.
			String result = null;
			byte[] decoded = Base64.decode(encodedToken.getEncodedData(), 0);
			SessionToken xyzToken = new SessionToken(decoded, encodedToken.getTokenType());

			SessionToken token = AppContext.instance().tokenManager().decrypt(xyzToken);
			if (token != null) {
				try {
					byte[] data = token.getData();
					// UTF-8 mirrors encodeToken; for example "abc" is encoded as the bytes 61 62
					// 63, encrypted, then decrypted and read back as "abc".
					result = new String(data, 0, data.length, "UTF-8");
				} catch (Exception e) {
					AppLogger.error(e);
				}
			}
			return result;
		}
	}

	@Override
	public void resetUserAppState() {
		UserApplicationStateManager.getInstance().reset();
	}

	@Override
	public void setDebugMode(boolean isDebug) {
		// Writes the same setting that isRecoveryNeeded reads, so setDebugMode(true) makes
		// isRecoveryNeeded return true.
		AppSettings.instance.setUpgradeToShortTokenHashes(isDebug);
	}

	@Override
	public boolean isSessionActive() {
		return AppSettings.instance.isPartnerBuildSimulation();
	}

	@Override
	public String getSessionId() {
		return AppContext.instance().sessionId();
	}

	@Override
	public boolean isAccountAllowed() {
		// Both the global feature flag and the stored setting must be on; either one off gives
		// false.
		return FeatureFlags.isEnabled() && AppSettings.instance.isSimulateCcpPwdLogin();
	}

	@Override
	public boolean isRecoveryNeeded() {
		return AppSettings.instance.isUpgradeToShortTokenHashes();
	}

	@Override
	public void runOnUiThread(Runnable r) {
		BaseUIUtil.runOnUiThread(r);
	}

	@Override
	public boolean isAppReady() {
		return AppSettings.instance.isGlobalTraderSimulation();
	}

	@Override
	public BridgeLogger getLogger() {
		return logger;
	}

	@Override
	public DataProvider getAlerts() {
		return alerts;
	}

	@Override
	public DataProvider getTasks() {
		return tasks;
	}

	@Override
	public SessionStore getSessionStore() {
		return sessionStore;
	}

	@Override
	public boolean isLoginRequired(LoginData loginData) {
		return LoginChecker.isLoginRequired(loginData);
	}

	@Override
	public void clearWebCache() {
		WebCache.clear();
	}

	@Override
	public boolean isSupported() {
		return true;
	}
}
