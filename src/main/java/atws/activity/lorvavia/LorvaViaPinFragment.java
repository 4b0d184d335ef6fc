/*
 * Asks for a PIN with a set number of digits and passes it to the host LorvaViaActivity's
 * onPinEntered, with the request code it was shown for. show stores the digit count, the request
 * code and the resource ids as arguments. onCreateDialog caps the input length and takes over the
 * positive button once the dialog shows.
 */
package atws.activity.lorvavia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import atws.app.R;

/**
 * The prompt for the authenticator's PIN. The PIN goes to the screen when the button is tapped
 * with all its digits entered.
 */
public class LorvaViaPinFragment extends DialogFragment {
    public static final String TAG = "lorvavia_pin";

    static void show(LorvaViaActivity activity, int digits, boolean cancelable, int requestCode, int titleId, int buttonId) {
        Bundle args = new Bundle();
        args.putInt("digits", digits);
        args.putInt("request", requestCode);
        args.putInt("title", titleId);
        args.putInt("button", buttonId);
        LorvaViaPinFragment prompt = new LorvaViaPinFragment();
        prompt.setArguments(args);
        prompt.setCancelable(cancelable);
        prompt.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int digits = args.getInt("digits");
        View view = requireActivity().getLayoutInflater().inflate(R.layout.lorvavia_pin, null);
        EditText pin = view.findViewById(R.id.lorvavia_pin);
        pin.setFilters(new InputFilter[] {new InputFilter.LengthFilter(digits)});
        AlertDialog dialog = new AlertDialog.Builder(requireActivity()).setTitle(args.getInt("title")).setView(view)
                .setPositiveButton(args.getInt("button"), null).create();
        // The click handler is replaced after the dialog shows, because an AlertDialog button
        // closes the dialog by default; this way a short PIN leaves the prompt open.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // With digits 4, three characters do nothing and four go on; the length filter already
            // stops a fifth.
            if (pin.getText().length() == digits) {
                dismiss();
                ((LorvaViaActivity) requireActivity()).onPinEntered(args.getInt("request"), pin.getText().toString());
            }
        }));
        return dialog;
    }
}
