package atws.activity.portfolio;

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
 * The orders page of the portfolio.
 */
public class PortfolioOrdersFragment extends BaseFragment<EmptySubscription> {

    @Override
    public EmptySubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new EmptySubscription(key);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText(R.string.ORDERS);
        return view;
    }
}
