package atws.activity.converter;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.ui.component.Toasts;

/**
 * The list of the cash balances to close. The app does not have its screen yet: opening it says
 * so.
 */
public class CloseCurrenciesActivity {
    public static void startActivity(BaseActivity<?> activity, String tag) {
        Toasts.showNotAvailable(activity, R.string.CLOSE_CURRENCIES);
    }
}
