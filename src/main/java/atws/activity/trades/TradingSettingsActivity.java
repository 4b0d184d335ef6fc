package atws.activity.trades;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.ui.component.Toasts;

/**
 * The trading settings. The app does not have their screen yet: opening it says so.
 */
public class TradingSettingsActivity {
    /**
     * @param title the title of the settings' first page.
     */
    public static void openMainScreen(BaseActivity<?> activity, String title) {
        Toasts.showNotAvailable(activity, R.string.TRADING_SETTINGS);
    }
}
