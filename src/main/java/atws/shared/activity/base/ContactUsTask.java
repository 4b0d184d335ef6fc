/*
 * Runs a background task that asks WebAppUrlLoader for a web app URL, using a ContactUsRequest
 * built from an optional error text. It then either opens the contact-us page through the host or
 * shows an error dialog with the failure message. The static helpers build and start the task.
 * Cancelling sets a flag that turns any later loader callback into a no-op.
 */
package atws.shared.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import atws.shared.util.BaseUIUtil;

import resources.StringResources;

import resources.StringIds;

import m9.ContactUsRequest;

import utils.Callback;

public class ContactUsTask extends TaskHost.BackgroundTask {

    /**
     * Set only by the cancel handler. Both loader callbacks check it, so a result arriving after
     * cancel neither finishes the task a second time nor opens any UI.
     */
    public boolean finished;
    public TaskHost host;
    public ContactUsRequest message;

    public ContactUsTask(TaskHost host) {
        this(host, null);
    }

    public ContactUsTask(TaskHost host, final String error) {
        host.super(true);
        this.host = host;
        message = new ContactUsRequest(error);
        setOnCancel(new Runnable() {
            @Override
            public void run() {
                finished = true;
                host.finishTask( ContactUsTask.this );
            }
        });
    }

    @Override
    public void onStart() {
        Callback<String> handler = new Callback<String>() {
            @Override
            public void onSuccess(String webAppUrl) {
                if (!finished) {
                    host.finishTask( ContactUsTask.this );
                    host.webApps().openPage(webAppUrl, "contact_us.html", StringResources.getString(StringIds.contact_us));
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                if (!finished) {
                    host.finishTask( ContactUsTask.this );
                    Activity app = host.activity();
                    if (app != null) {
                        Bundle bundle = new Bundle();
                        // The key must match the one createErrorDialog reads back from the same
                        // bundle.
                        bundle.putString("contact.us.error", errorMsg);
                        app.showDialog(135, bundle);
                    }
                }
            }
        };
        WebAppUrlLoader.load( message, handler );
    }

    public static Dialog createErrorDialog(Activity activity, Bundle bundle) {
        return BaseUIUtil.createMessageDialog( activity, bundle.getString("contact.us.error"), null );
    }

    public static void showContactUsError(TaskHost host, final String error) {
        new ContactUsTask(host, error).start();
    }

    public static void showContactUs(TaskHost host) {
        new ContactUsTask( host ).start();
    }
}
