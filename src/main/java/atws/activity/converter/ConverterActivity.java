package atws.activity.converter;

import android.content.Intent;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.BaseSubscription;

/**
 * The currency converter screen; its page comes with the converter.
 */
public class ConverterActivity extends BaseActivity<BaseSubscription<?>> {
    public static void startActivity(BaseActivity<?> activity, String tag) {
        activity.startActivity(new Intent(activity, ConverterActivity.class).putExtra("atws.converter.tag", tag));
    }
}
