package atws.activity.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.base.BaseFragment;
import atws.activity.base.EmptySubscription;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;

/**
 * The options page: the account's options that can be exercised.
 */
public class OptionExerciseListFragment extends BaseFragment<EmptySubscription> {

    @Override
    public EmptySubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new EmptySubscription(key);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText(R.string.OPTIONS);
        return view;
    }
}
