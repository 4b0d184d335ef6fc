package atws.activity.converter;

import android.content.Intent;
import android.os.Bundle;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseSingleFragmentActivity;
import atws.app.R;

/**
 * The currency converter: converts an amount of a currency the account holds into another.
 */
public class ConverterActivity extends BaseSingleFragmentActivity<ConverterFragment> {
    public static final String CURRENCY_EXTRA = "atws.activity.converter.currency";

    public static void startActivity(BaseActivity<?> activity, String tag) {
        startActivity(activity, tag, null);
    }

    /**
     * @param currency the held currency to convert from; null for the first one.
     */
    public static void startActivity(BaseActivity<?> activity, String tag, String currency) {
        activity.startActivity(new Intent(activity, ConverterActivity.class).putExtra(CURRENCY_EXTRA, currency));
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setTitle(R.string.CONVERT_CURRENCY);
    }

    @Override
    public ConverterFragment createFragment() {
        return new ConverterFragment();
    }
}
