/*
 * Runs an activity task that, when the host has an activity, opens a web app at the URL
 * SharedPersistentStorage returns for the key, passes the extra along, and then completes. With no
 * activity, execute does nothing and the task stays incomplete; cancelling needs no cleanup.
 */
package atws.shared.activity.base;

import android.app.Activity;

import atws.shared.persistent.SharedPersistentStorage;

public class ShowActivityTask extends TaskHost.ActivityTask {
    private final TaskHost host;
    private final String key;
    private final String extra;

    public ShowActivityTask(final TaskHost host, final boolean needRwMode, final String key, final String extra) {
        host.super(needRwMode);
        this.host = host;
        this.key = key;
        this.extra = extra;
    }

    @Override
    public void execute() {
        Activity app = host.activity();
        if (app != null) {
            host.openWebApp(app, SharedPersistentStorage.getInstance().getWebAppImageUrl(key), false, extra, null);
            complete();
        }
    }

    @Override
    public void onCancel() {
    }
}
