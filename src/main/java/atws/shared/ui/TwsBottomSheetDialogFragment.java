/*
 * A base for bottom sheets that work with the app's screen machinery. Subclasses build their view
 * in onCreateViewGuarded; a runtime exception there is logged under the class name, and a null
 * view is returned. The sheet also serves as a context provider. It gives a subscription key and a
 * logger named after its class, the host screen's state, and a read-write switch logic that is
 * created on first use.
 */
package atws.shared.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.ActivityState;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ContextProvider;
import atws.shared.activity.base.RoRwSwitchLogic;
import utils.AppLogger;
import utils.LoggerFactory;

/**
 * A bottom sheet whose view creation is guarded: a failure is logged and the sheet shows nothing
 * instead of ending the app.
 */
public abstract class TwsBottomSheetDialogFragment extends BottomSheetDialogFragment implements ContextProvider {
    private RoRwSwitchLogic m_roRwSwitchLogic;

    public abstract View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return onCreateViewGuarded(inflater, container, savedInstanceState);
        } catch (RuntimeException e) {
            AppLogger.error(getClass().getSimpleName() + " has no view", e);
            return null;
        }
    }

    public String loggerName() {
        return getClass().getSimpleName();
    }

    public LoggerFactory logger() {
        // Each call makes a new logger factory.
        return new LoggerFactory(loggerName());
    }

    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        // The key is built from the full class name, so every sheet of one class passes the same
        // name.
        return new BaseSubscription.SubscriptionKey(getClass().getName());
    }

    @Override
    public ActivityState states() {
        // A host that is not a BaseActivity, or no host at all, reports CREATED.
        return getActivity() instanceof BaseActivity ? ((BaseActivity<?>) getActivity()).states() : ActivityState.CREATED;
    }

    /**
     * Starts the sheet's screens in the read-write session; made once, by createRoRwSwitchLogic.
     */
    @Override
    public RoRwSwitchLogic roRwSwitchLogic() {
        if (m_roRwSwitchLogic == null) {
            m_roRwSwitchLogic = createRoRwSwitchLogic();
        }
        return m_roRwSwitchLogic;
    }

    public RoRwSwitchLogic createRoRwSwitchLogic() {
        return new RoRwSwitchLogic(this);
    }
}
