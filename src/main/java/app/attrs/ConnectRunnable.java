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
        AppClient.continueLoginWith(login.client, m_task.loginState, login.credentials, login.connectionType, m_task.redirectDisabled);
    }
}
