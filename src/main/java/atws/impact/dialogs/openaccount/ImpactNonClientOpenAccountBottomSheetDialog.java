package atws.impact.dialogs.openaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.app.R;
import atws.shared.ui.TwsBottomSheetDialogFragment;
import atws.shared.ui.component.Toasts;

/**
 * Invites a user without a client account to open one, to trade. The account application is not in
 * the app: its button gives the unavailable answer.
 */
public class ImpactNonClientOpenAccountBottomSheetDialog extends TwsBottomSheetDialogFragment {
    public static ImpactNonClientOpenAccountBottomSheetDialog newInstance() {
        return new ImpactNonClientOpenAccountBottomSheetDialog();
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.impact_message_sheet, container, false);
        ((TextView) view.findViewById(R.id.sheet_title)).setText(R.string.IMPACT_OPEN_ACCOUNT);
        ((TextView) view.findViewById(R.id.sheet_message)).setText(R.string.IMPACT_OPEN_ACCOUNT_MESSAGE);
        TextView button = view.findViewById(R.id.sheet_button);
        button.setText(R.string.IMPACT_OPEN_ACCOUNT);
        button.setOnClickListener(v -> {
            Toasts.showNotAvailable(requireContext(), R.string.IMPACT_OPEN_ACCOUNT);
            dismiss();
        });
        return view;
    }
}
