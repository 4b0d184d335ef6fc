package app.attrs;

/**
 * The connect step of a login, once the SSL check is done: the login goes on with its state.
 */
public class ConnectRunnable implements Runnable {
    private final DeferredConnectTask m_task;

    public ConnectRunnable(DeferredConnectTask task) {
        m_task = task;
    }

    @Override
    public void run() {
        LoginTask login = m_task.loginTask;
        // The SSL check may have just stored the host's status: SSL is decided again from it.
        String host = login.client.getSslConnectionParams(login.connectionType).getHost();
        control.AppContext.instance().setUseSsl(atws.shared.persistent.AppSettings.instance.shouldUseSsl(host));
        AppClient.continueLoginWith(login.client, m_task.loginState, login.credentials, login.connectionType, m_task.redirectDisabled);
    }
}
