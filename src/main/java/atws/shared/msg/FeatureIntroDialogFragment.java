package atws.shared.msg;

import androidx.fragment.app.DialogFragment;

/**
 * The dialog that introduces a new feature (a {@link atws.shared.persistent.FeatureIntro}) over the
 * main screen. Each intro makes its own view.
 */
public abstract class FeatureIntroDialogFragment extends DialogFragment {
}
