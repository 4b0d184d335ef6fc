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

    public static void startActivity(BaseActivity<?> activity, String tag) {
        activity.startActivity(new Intent(activity, ConverterActivity.class));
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
