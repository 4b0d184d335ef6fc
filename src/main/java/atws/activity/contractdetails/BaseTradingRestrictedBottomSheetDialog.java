/*
 * Builds the arguments of a bottom sheet that tells why a contract can't be traded, and inflates
 * its view. The view has a fixed title, the message taken from those arguments, and an OK button
 * that dismisses the sheet. A caller sets args(message) as the fragment's arguments before the
 * sheet is shown.
 */
package atws.activity.contractdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.app.R;
import atws.shared.ui.TwsBottomSheetDialogFragment;

/**
 * Tells why the contract can't be traded: the message of its arguments, under the title.
 */
public class BaseTradingRestrictedBottomSheetDialog extends TwsBottomSheetDialogFragment {
    public static final String MESSAGE = "atws.trading.restricted.message";

    public static Bundle args(CharSequence message) {
        Bundle args = new Bundle();
        args.putCharSequence(MESSAGE, message);
        return args;
    }

    /**
     * With no arguments set, requireArguments throws, so the Bundle from args must be set on the
     * fragment first.
     */
    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.impact_message_sheet, container, false);
        ((TextView) view.findViewById(R.id.sheet_title)).setText(R.string.IMPACT_TRADING_RESTRICTED);
        ((TextView) view.findViewById(R.id.sheet_message)).setText(requireArguments().getCharSequence(MESSAGE));
        TextView button = view.findViewById(R.id.sheet_button);
        button.setText(android.R.string.ok);
        button.setOnClickListener(v -> dismiss());
        return view;
    }
}
