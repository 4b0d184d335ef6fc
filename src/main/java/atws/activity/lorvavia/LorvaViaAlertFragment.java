/*
 * Shows a non-cancelable alert whose content travels in the fragment's arguments, which the
 * fragment manager keeps when it recreates the dialog. show packs the texts, the image id and the
 * label ids under fixed keys and adds the fragment under TAG; onCreateDialog reads the same keys
 * back. Only the positive button reports back: it calls the host activity's onAlertButtonClicked
 * with the alert id.
 */
package atws.activity.lorvavia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import atws.app.R;

/**
 * An alert of the authenticator's tasks: a title, a message, an image and up to two buttons, each
 * of which goes to the screen's controller.
 */
public class LorvaViaAlertFragment extends DialogFragment {
    public static final String TAG = "lorvavia_alert";

    /**
     * The image of an alert that tells of a success.
     */
    public static int successImage(LorvaViaActivity activity) {
        return R.drawable.lorvavia_success;
    }

    static void show(LorvaViaActivity activity, int alertId, String title, String message, int imageId, int buttonId, int button2Id) {
        Bundle args = new Bundle();
        args.putInt("alert", alertId);
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("image", imageId);
        args.putInt("button", buttonId);
        args.putInt("button2", button2Id);
        LorvaViaAlertFragment alert = new LorvaViaAlertFragment();
        alert.setArguments(args);
        // Back and outside taps don't close it, so the alert ends only through a button.
        alert.setCancelable(false);
        alert.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int alertId = args.getInt("alert");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity()).setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getInt("button"), (d, which) -> ((LorvaViaActivity) requireActivity()).onAlertButtonClicked(alertId));
        // 0 means no image, and a missing key also reads as 0.
        if (args.getInt("image") != 0) {
            builder.setIcon(args.getInt("image"));
        }
        if (args.getInt("button2") != 0) {
            // With a null listener, this button closes the alert without telling the activity.
            builder.setNegativeButton(args.getInt("button2"), null);
        }
        return builder.create();
    }
}
