/*
 * Shows a bottom sheet with two sign-up buttons, individual and joint. A tap closes the sheet and
 * passes the chosen sign-up type to the listener that was given to show. The listener is held only
 * in a field, which is set before the sheet is shown.
 */
package atws.shared.welcome.signup;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import atws.app.R;
import atws.shared.util.LinksUtils;
import welcome.WelcomeListener;

/**
 * The sheet where the user picks the kind of account to sign up for.
 */
public class TwsSignupBottomSheetDialogFragment extends BottomSheetDialogFragment {
    public static final String TAG = "TwsSignupBottomSheetDialogFragment";

    /**
     * Set through signupListener. When it is null, a tap only dismisses the sheet.
     */
    private WelcomeListener m_listener;

    public static void show(FragmentActivity activity, WelcomeListener listener) {
        TwsSignupBottomSheetDialogFragment sheet = new TwsSignupBottomSheetDialogFragment();
        sheet.signupListener(listener);
        sheet.show(activity.getSupportFragmentManager(), TAG);
    }

    public void signupListener(WelcomeListener listener) {
        m_listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content is a vertical column of buttons built in code and set directly on the
        // dialog.
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.addView(button(R.string.SIGNUP_INDIVIDUAL, LinksUtils.TwsSignupType.Individual));
        buttons.addView(button(R.string.SIGNUP_JOINT, LinksUtils.TwsSignupType.Joint));
        dialog.setContentView(buttons);
        return dialog;
    }

    private Button button(int text, LinksUtils.TwsSignupType type) {
        Button button = new Button(requireContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            // Dismisses first, so the sheet is already closing before the listener acts on the
            // chosen type.
            dismiss();
            if (m_listener != null) {
                m_listener.onSignup(type);
            }
        });
        return button;
    }
}
