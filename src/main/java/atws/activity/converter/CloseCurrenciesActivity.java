package atws.activity.converter;

import android.content.Intent;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.BaseSubscription;

/**
 * The list of the cash balances to close screen; its page comes with the converter.
 */
public class CloseCurrenciesActivity extends BaseActivity<BaseSubscription<?>> {
    public static void startActivity(BaseActivity<?> activity, String tag) {
        activity.startActivity(new Intent(activity, CloseCurrenciesActivity.class).putExtra("atws.converter.tag", tag));
    }
}
