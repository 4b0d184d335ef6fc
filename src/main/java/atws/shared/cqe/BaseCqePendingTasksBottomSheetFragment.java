package atws.shared.cqe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.attrs.AppClient;
import atws.app.R;
import atws.shared.ui.TwsBottomSheetDialogFragment;

/**
 * The sheet that tells of the tasks the account management has pending for the user: the
 * message ("cqe.message") and a button ("cqe.linkcaption") that opens the tasks' page ("cqe.url").
 */
public abstract class BaseCqePendingTasksBottomSheetFragment extends TwsBottomSheetDialogFragment {
    /**
     * The sheet's layout, with the message and the button.
     */
    protected abstract int layoutId();

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId(), container, false);
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.cqe_message)).setText(args.getString("cqe.message"));
        Button button = view.findViewById(R.id.cqe_button);
        button.setText(args.getString("cqe.linkcaption"));
        button.setOnClickListener(v -> {
            AppClient.getInstance().connectSimple(args.getString("cqe.url"), true);
            dismiss();
        });
        return view;
    }
}
