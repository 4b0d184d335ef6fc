/*
 * Builds an empty vertical list and asks the server for the current account's options each time
 * the view is created. The answer's rows are shown on the UI thread, one text row each. Each row
 * is formatted from the SYMBOL, STRIKE, RIGHT, POSITION and ITM fields, and a tap on it passes
 * CONID to the exercise flow.
 */
package atws.activity.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import account.Account;
import activity.ActivityTracker;
import atws.activity.base.BaseFragment;
import atws.activity.base.EmptySubscription;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseTwsPlatform;
import control.AppContext;
import portfolio.PortfolioUtils;

/**
 * The options page: the account's options that can be exercised, from the server, each with its
 * right, strike and size and whether it is in the money; a tap on one asks for its exercise
 * (ActivityTracker.exercise), which the app answers as not available.
 */
public class OptionExerciseListFragment extends BaseFragment<EmptySubscription> {

    @Override
    public EmptySubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new EmptySubscription(key);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        Account account = AppContext.instance().currentAccount();
        // With no account, no request goes out and the list stays blank, without the no-options
        // text.
        if (account != null) {
            Map<String, String> request = new LinkedHashMap<>();
            request.put("type", "options");
            request.put("account", account.getAccountId());
            AppContext.instance().sendRequest(request, response -> BaseTwsPlatform.runOnUiThread(() -> showOptions(list, response.rows())));
        }
        return list;
    }

    private void showOptions(LinearLayout list, List<Map<String, String>> options) {
        // An answer arriving after the fragment has left its activity is dropped, since getString
        // needs an attached fragment.
        if (getActivity() == null) {
            return;
        }
        for (Map<String, String> option : options) {
            TextView row = new TextView(list.getContext());
            // RIGHT "C" reads as a call and any other value as a put. The in-the-money text is
            // added only for the exact string "true" in ITM.
            row.setText(getString(R.string.OPTION_ROW, option.get("SYMBOL"), option.get("STRIKE"), getString("C".equals(option.get("RIGHT")) ? R.string.CALL : R.string.PUT),
                    PortfolioUtils.formatSize(option.get("POSITION")), "true".equals(option.get("ITM")) ? getString(R.string.OPTION_IN_THE_MONEY) : ""));
            row.setOnClickListener(v -> ActivityTracker.exercise().start(requireActivity(), option.get("CONID")));
            list.addView(row);
        }
        // An empty answer gets a single no-options line.
        if (options.isEmpty()) {
            TextView none = new TextView(list.getContext());
            none.setText(R.string.NO_OPTIONS);
            list.addView(none);
        }
    }
}
