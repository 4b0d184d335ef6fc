/*
 * Runs the first stage of a login on the worker thread after AppClient.beginLogin posts it. It
 * clears per-account caches unless this is a switch login, builds and applies a new LoginState,
 * and prepares the connection. A pending state resumes its session. Otherwise, unless this attempt
 * comes within a second of lastLoginTime, the connecting flag is set and the SSL check continues
 * through DeferredConnectTask.
 */
package app.attrs;

import atws.activity.portfolio.PortfolioTotalsManager;
import atws.shared.app.ConManSslChecker;

import com.connection.connect.ConnectionType;

import login.Credentials;

import session.LoginState;

public class LoginTask implements Runnable {
    public final Credentials credentials;
    public final ConnectionType connectionType;
    public final AppClient client;

    public LoginTask(
            final AppClient client,
            final Credentials credentials,
            final ConnectionType type
    ) {
        this.client = client;
        this.credentials = credentials;
        this.connectionType = type;
    }

    @Override
    public void run() {
        if (!credentials.isSwitchLogin()) {
            allocation.AllocationCache.clear();
            linked.LinkedAccounts.clear();
            PortfolioTotalsManager.INSTANCE.cleanup(true);
        }
        final LoginState prevState = client.getLoginState();
        final boolean isRedirectDisabled = AppClient.isRedirectDisabled(client);
        final LoginState loginState;
        // A switch login on a redirected, pending session keeps the previous read-only flag, using
        // the constructor that also takes the false flag. Every other case gets the read-only flag
        // from the settings.
        if (prevState != null && client.isRedirectedSession() && credentials.isSwitchLogin() && prevState.isPending()) {
            loginState = new LoginState(credentials, prevState.isReadOnly(), false, connectionType, AppClient.getSwitchLoginController().isPendingSession(), isRedirectDisabled);
        } else {
            // With read-only login on, its user logs in read-only (AppSettings).
            boolean readOnly = AppClient.getLoginSettings().isEnableReadOnlyLogin()
                    && text.StringUtils.areEqual(credentials.getUsername(), AppClient.getLoginSettings().getReadOnlyUsername());
            loginState = new LoginState(credentials, readOnly, connectionType, AppClient.getLoginController().isPendingSession(), isRedirectDisabled);
        }
        // Applied with reconnect false before any connection work, so later calls see the new
        // state.
        AppClient.applyLoginState(client, loginState, false);

        if (utils.AppLogger.isDebugEnabled()) {
            StringBuilder buf = new StringBuilder();
            buf.append("Client.login ").append(loginState);
            if (isRedirectDisabled) {
                buf.append("[disabled redirect for session]");
            } else if (AppClient.getLoginSettings().isRedirectDisabled()) {
                buf.append("[disabled redirect via. config]");
            }
            utils.AppLogger.debug(buf.toString());
        }

        AppClient.getReloginController().prepareConnection();
        // A pending state resumes its existing session and skips both the one-second guard and the
        // SSL check.
        if (loginState.isPending()) {
            AppClient.getConnectionHandlerOf(client).resumeSession();
        } else {
            // Example: if lastLoginTime was 500 ms ago, the task returns here, and the connecting
            // flag and SSL check are never reached.
            if (System.currentTimeMillis() - AppClient.getLastLoginTimeOf(client) < 1000) {
                utils.AppLogger.warn("Ignoring connection attempt since previous attempt was less than second ago.");
                return;
            }

            AppClient.getConnectionHandlerOf(client).prepareLogin();

            // The connecting flag is set before the SSL check starts, and DeferredConnectTask
            // continues the login once the check calls it.
            AppClient.getConnectionHandlerOf(client).setConnecting(true);

            ConManSslChecker.check(
                    null,
                    false,
                    new DeferredConnectTask(this, loginState, isRedirectDisabled)
            );
        }
    }
}
