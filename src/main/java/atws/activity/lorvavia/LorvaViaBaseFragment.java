package atws.activity.lorvavia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import utils.AppLogger;

/**
 * A fragment whose creation is guarded: a failure while creating it is logged, and the fragment
 * shows nothing instead of ending the app.
 */
public abstract class LorvaViaBaseFragment extends Fragment {
    public abstract void onCreateGuarded(Bundle bundle);

    public abstract View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            onCreateGuarded(savedInstanceState);
        } catch (RuntimeException e) {
            AppLogger.error(getClass().getSimpleName() + " not created", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return onCreateViewGuarded(inflater, container, savedInstanceState);
        } catch (RuntimeException e) {
            AppLogger.error(getClass().getSimpleName() + " has no view", e);
            return null;
        }
    }

    /**
     * The activity, while the fragment is added and the activity is not finishing; else null.
     */
    public FragmentActivity getActivityIfSafe() {
        FragmentActivity activity = getActivity();
        return isAdded() && activity != null && !activity.isFinishing() ? activity : null;
    }
}
