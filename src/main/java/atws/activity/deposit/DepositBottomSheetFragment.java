package atws.activity.deposit;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import atws.app.R;

/**
 * The sheet that starts a deposit to the account.
 */
public class DepositBottomSheetFragment extends BottomSheetDialogFragment {
    public static final String TAG = "deposit_sheet";

    public static void show(Activity activity) {
        if (activity instanceof FragmentActivity) {
            new DepositBottomSheetFragment().show(((FragmentActivity) activity).getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.DEPOSIT);
        return title;
    }
}
