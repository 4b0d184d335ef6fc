package atws.shared.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import utils.AppLogger;

/**
 * A bottom sheet whose view creation is guarded: a failure is logged and the sheet shows nothing
 * instead of ending the app.
 */
public abstract class TwsBottomSheetDialogFragment extends BottomSheetDialogFragment {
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
}
