package atws.activity.scanners;

import android.content.Context;

import atws.app.R;
import atws.shared.ui.component.Toasts;

/**
 * The stock scanner's filters. The app does not have their screen yet: opening it says so.
 */
public class ScannerFiltersActivity {
    public static void start(Context context) {
        Toasts.showNotAvailable(context, R.string.STOCK_SCANNER);
    }
}
