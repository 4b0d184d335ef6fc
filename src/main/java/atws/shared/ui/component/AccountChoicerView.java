package atws.shared.ui.component;

import android.content.Context;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The list of the user's accounts.
 */
public class AccountChoicerView extends AppCompatSpinner {
    public AccountChoicerView(Context context) {
        super(context);
    }
}
