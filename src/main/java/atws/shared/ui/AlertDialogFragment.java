package atws.shared.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * An alert built from its arguments: an icon, a title, a message and up to two buttons; a button
 * without a caption is left out.
 */
public class AlertDialogFragment extends DialogFragment {
    public static Bundle createFragmentBundle(int iconId, String title, String message, String positiveCaption, String negativeCaption) {
        Bundle args = new Bundle();
        args.putInt("alert.icon", iconId);
        args.putString("alert.title", title);
        args.putString("alert.message", message);
        args.putString("alert.positive", positiveCaption);
        args.putString("alert.negative", negativeCaption);
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity()).setTitle(args.getString("alert.title"))
                .setMessage(args.getString("alert.message"));
        if (args.getInt("alert.icon") != 0) {
            builder.setIcon(args.getInt("alert.icon"));
        }
        if (args.getString("alert.positive") != null) {
            builder.setPositiveButton(args.getString("alert.positive"), (dialog, which) -> onPositiveButton());
        }
        if (args.getString("alert.negative") != null) {
            builder.setNegativeButton(args.getString("alert.negative"), null);
        }
        return builder.create();
    }

    /**
     * The positive button was tapped; the alert closes.
     */
    protected void onPositiveButton() {
    }
}
