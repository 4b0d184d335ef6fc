/*
 * The logger is made on first use, named after the concrete class. The dialog callbacks default to
 * no dialog, and findViewById and getActivityIfSafe answer null when the page has no view or when
 * it is detached from, or its activity is finishing.
 */
package atws.activity.config;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import atws.activity.base.ActivityDelegate;
import atws.shared.activity.base.BaseSubscription;
import utils.LoggerFactory;

/**
 * A page of the settings screen; the screen asks the shown page for its dialogs.
 */
public abstract class BaseCommonSettingFragment extends PreferenceFragmentCompat implements ActivityDelegate<Activity> {
    private LoggerFactory m_logger;

    public LoggerFactory logger() {
        if (m_logger == null) {
            m_logger = new LoggerFactory(getClass().getSimpleName());
        }
        return m_logger;
    }

    /**
     * The subscription registered under the page's key, if any.
     */
    public abstract BaseSubscription<?> locateSubscription();

    @Override
    public Dialog onCreateDialog(int id, Bundle args, Activity activity) {
        // No dialog by default; a page that owns a dialog overrides this.
        return null;
    }

    @Override
    public boolean onPrepareDialog(int id, Dialog dialog, Bundle args) {
        return false;
    }

    @Override
    public void storagePermissionsChanged(boolean isGranted) {
    }

    @Override
    public View findViewById(int id) {
        View root = getView();
        // Null before the page's view is created or after it is destroyed.
        return root == null ? null : root.findViewById(id);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public Activity getActivityIfSafe() {
        Activity activity = getActivity();
        return isAdded() && activity != null && !activity.isFinishing() ? activity : null;
    }
}
