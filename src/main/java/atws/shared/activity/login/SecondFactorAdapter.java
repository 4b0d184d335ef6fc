/*
 * Lists the user's second factors for selection, each row showing the factor's name; list handling
 * and selection come from the base adapter.
 */
package atws.shared.activity.login;

import android.content.Context;

import java.util.List;

import atws.shared.ui.SelectableListAdapter;
import auth.SecondFactor;

/**
 * The user's second factors, by name.
 */
public class SecondFactorAdapter extends SelectableListAdapter<SecondFactor> {
    public SecondFactorAdapter(List<SecondFactor> secondFactors, Context context) {
        super(secondFactors, context);
    }

    @Override
    protected CharSequence itemText(SecondFactor item) {
        return item.name();
    }
}
