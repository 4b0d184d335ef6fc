/*
 * Shows a bottom sheet whose only view is a text of the headline passed to show. The headline is
 * kept in the arguments, so a recreated sheet reads it again in onCreateView.
 */
package atws.impact.dialogs.openaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * The sheet that asks the user to complete the account application, with its headline.
 */
public class ImpactCompleteApplicationBottomSheetDialog extends BottomSheetDialogFragment {
    public static final String TAG = "ImpactCompleteApplicationBottomSheetDialog";

    /**
     * The headline is a string resource id, which setText(int) resolves. The sheet is added under
     * TAG.
     */
    public static void show(FragmentManager manager, int headline) {
        ImpactCompleteApplicationBottomSheetDialog dialog = new ImpactCompleteApplicationBottomSheetDialog();
        Bundle args = new Bundle();
        args.putInt("headline", headline);
        dialog.setArguments(args);
        dialog.show(manager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        // A missing "headline" reads as 0, which is no resource id, so setText would throw.
        view.setText(requireArguments().getInt("headline"));
        return view;
    }
}
