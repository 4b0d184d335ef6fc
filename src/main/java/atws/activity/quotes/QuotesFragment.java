package atws.activity.quotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.base.BaseFragment;
import atws.activity.base.EmptySubscription;
import atws.activity.main.RootContainerActivity;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import resources.StringResources;

/**
 * The watchlist page of the main screen, its default page; the quote tables come with the
 * watchlist.
 */
public class QuotesFragment extends BaseFragment<EmptySubscription> implements RootContainerActivity.RootFragment {

    @Override
    public EmptySubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new EmptySubscription(key);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText(R.string.WATCHLIST);
        return view;
    }

    @Override
    public String getTitle() {
        return StringResources.getString(R.string.WATCHLIST);
    }
}
