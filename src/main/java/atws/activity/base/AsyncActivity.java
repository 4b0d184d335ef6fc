/*
 * Describes an activity that can show asynchronous wizards and toast snackbars, reports whether it
 * is collapsing and creates its subscription key; the allow flags default to true. It also hands
 * out request ids from one counter shared by every implementor.
 */
package atws.activity.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import atws.shared.activity.base.BaseSubscription;

import java.util.concurrent.atomic.AtomicInteger;

import ob.AsyncToastMessage;
import ob.AsyncWizard;

/**
 * Mark async activity with the various capabilities...
 */
public interface AsyncActivity extends FeedbackCapable {

    default boolean allowAsyncToast () {
        return true;
    }

    default boolean allowAsyncWizard() {
        return true;
    }

    default boolean allowAsyncDialogRecreate () {
        return true;
    }

    void showAsyncWizard(AsyncWizard wizard);

    void showAsyncToastSnackbar(AsyncToastMessage message);

    boolean isCollapsing();
    BaseSubscription.SubscriptionContext createSubscriptionKey();

    void onPageConfigMenuClick(View v);
    Context getContext();

    default void onReconfigure(Intent intent) {
    }

    /**
     * Interface fields are implicitly static, so this one counter serves the whole process;
     * addAndGet keeps ids distinct across threads, and the first id returned is 1.
     */
    AtomicInteger requestCounter = new AtomicInteger(0);

    static int nextRequestId() {
        return requestCounter.addAndGet(1);
    }
}
