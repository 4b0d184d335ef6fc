package atws.activity.converter;

import android.content.Intent;

import atws.activity.base.BaseActivity;

/**
 * The list of the cash balances to close: a tap converts one.
 */
public class CloseCurrenciesActivity extends BaseCloseCurrenciesActivity {
    public static void startActivity(BaseActivity<?> activity, String tag) {
        activity.startActivity(new Intent(activity, CloseCurrenciesActivity.class));
    }

    @Override
    public BaseCloseCurrenciesFragment createFragment() {
        return new CloseCurrenciesFragment();
    }
}
