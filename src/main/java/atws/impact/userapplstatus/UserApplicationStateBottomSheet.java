/*
 * A bottom sheet whose only content is a TextView, built in code, holding the user application
 * state text. show adds the sheet under the tag UserApplicationStateBottomSheet, so
 * findFragmentByTag can locate it.
 */
package atws.impact.userapplstatus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import atws.app.R;

/**
 * The sheet that tells the state of the user's account application.
 */
public class UserApplicationStateBottomSheet extends BottomSheetDialogFragment {
    public static void show(FragmentManager manager) {
        new UserApplicationStateBottomSheet().show(manager, "UserApplicationStateBottomSheet");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText(R.string.USER_APPLICATION_STATE);
        return view;
    }
}
