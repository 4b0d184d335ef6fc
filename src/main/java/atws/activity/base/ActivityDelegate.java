/*
 * Contract for an object that carries an activity's behaviour: it exposes the activity, fragment,
 * views and subscription, and answers optional hooks for results, dialogs, bulletins, telemetry,
 * permissions and toolbar options. Most hooks have defaults that do nothing or return a neutral
 * value. An implementor must supply only onPrepareDialog, findViewById, getSubscription,
 * getFragment and getActivity.
 */
package atws.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.bulletin.BulletinsMessageHandler;
import atws.shared.ui.TwsToolbar;

import telemetry.TelemetryAppComponent;

public interface ActivityDelegate<T extends Activity> extends FeedbackSupport {

    default void onActivityResultGuarded(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * Returning false by default reports the bulletin update as not handled.
     */
    default boolean onBulletinsUpdated(BulletinsMessageHandler h_) {
        return false;
    }

    boolean onPrepareDialog(int id, Dialog dialog, Bundle args_);

    default Dialog onCreateDialog(int id, Bundle args, Activity activity) {
        return null;
    }

    default void storagePermissionsChanged(boolean isGranted) {
    }

    default void attachAsDelegateToParent(BaseSubscription<Activity> parent) {
    }

    default void onResultCancel() {
    }

    /**
     * Returns true by default without looking at the saved state.
     */
    default boolean reconfigureIfNeeded(Bundle savedInstanceState) {
        return true;
    }

    View findViewById(int androidId);

    default boolean notifiesTelemetry() {
        return false;
    }

    /**
     * Pairs with notifiesTelemetry returning false: by default nothing is reported and the Empty
     * component is used.
     */
    default TelemetryAppComponent getTelemetryAppComponent() {
        return TelemetryAppComponent.Empty;
    }

    BaseSubscription<?> getSubscription();

    Fragment getFragment();

    default String extraDataForPersistent() {
        return null;
    }

    default TwsToolbar.NavDefaultDrawable navigationType(TwsToolbar toolbar) {
        return null;
    }

    /**
     * Privacy mode, global search, toolbar notifications and the three-dot menu are all allowed by
     * default; an implementor overrides a method to turn one off.
     */
    default boolean accountChooserRespectPrivacyMode() {
        return true;
    }

    default Bundle savedInstanceState() {
        return null;
    }

    default boolean allowGlobalSearch() {
        return true;
    }

    default boolean allowNotificationsOnToolbar() {
        return true;
    }

    default boolean allowThreeDotMenu() {
        return true;
    }

    T getActivity();

    /**
     * Like getActivity(), but the activity may be absent (null).
     */
    default Activity getActivityIfSafe() {
        // The default always yields null, so only implementors that override this ever return an
        // activity here.
        return null;
    }
}
