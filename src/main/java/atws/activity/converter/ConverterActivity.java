package atws.activity.converter;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.ui.component.Toasts;

/**
 * The currency converter. The app does not have its screen yet: opening it says so.
 */
public class ConverterActivity {
    public static void startActivity(BaseActivity<?> activity, String tag) {
        Toasts.showNotAvailable(activity, R.string.CONVERT_CURRENCY);
    }
}
