/*
 * Builds the deposit sheet in code: a title, the current account id when there is one, and a
 * button. The button starts the deposit through ActivityTracker from the hosting activity and then
 * closes the sheet. show attaches the sheet to the activity's support fragment manager under TAG.
 */
package atws.activity.deposit;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import activity.ActivityTracker;
import atws.app.R;
import control.AppContext;

/**
 * The sheet that starts a deposit to the account: its button opens the deposit page of the
 * account management, as the deposit tool does.
 */
public class DepositBottomSheetFragment extends BottomSheetDialogFragment {
    public static final String TAG = "deposit_sheet";

    public static void show(Activity activity) {
        // Any other activity has no support fragment manager, so nothing is shown for it.
        if (activity instanceof FragmentActivity) {
            new DepositBottomSheetFragment().show(((FragmentActivity) activity).getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout sheet = new LinearLayout(inflater.getContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.DEPOSIT);
        sheet.addView(title);
        // When no account is current, the sheet has no account line.
        if (AppContext.instance().currentAccount() != null) {
            TextView account = new TextView(inflater.getContext());
            account.setText(AppContext.instance().currentAccount().getAccountId());
            sheet.addView(account);
        }
        Button fund = new Button(inflater.getContext());
        fund.setText(R.string.FUND_ACCOUNT);
        fund.setOnClickListener(v -> {
            // The deposit starts from the hosting activity first, and then the sheet is dismissed.
            ActivityTracker.startDeposit(requireActivity());
            dismiss();
        });
        sheet.addView(fund);
        return sheet;
    }
}
