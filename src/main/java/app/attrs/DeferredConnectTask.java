/*
 * Connects the SSL check back to the login flow. LoginTask passes this task to ConManSslChecker,
 * and when it runs it wraps itself in a ConnectRunnable. That runnable runs inline when already on
 * the worker thread and is posted there otherwise, so the connect step happens on the worker
 * thread.
 */
package app.attrs;

import atws.shared.app.WorkerThread;

import session.LoginState;

/**
 * Runs the connect step on the worker thread, directly when already on it.
 */
public class DeferredConnectTask implements Runnable {
    public final LoginTask loginTask;
    public final LoginState loginState;
    public final boolean redirectDisabled;

    public DeferredConnectTask(
            final LoginTask task,
            final LoginState loginState,
            final boolean redirectDisabled
    ) {
        this.loginTask = task;
        this.loginState = loginState;
        this.redirectDisabled = redirectDisabled;
    }

    @Override
    public void run() {
        final Runnable runnable = new ConnectRunnable(this);
        if (WorkerThread.instance().isCurrentThread()) {
            runnable.run();
        } else {
            WorkerThread.instance().post(runnable);
        }
    }
}
