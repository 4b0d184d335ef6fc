package atws.activity.taxlots;

import android.app.Activity;
import android.os.Bundle;

import atws.app.R;
import atws.shared.ui.component.Toasts;

/**
 * The tax lots of the account's position in the contract of the extras. Its page is not in the
 * build yet: it gives the unavailable answer and closes.
 */
public class TaxLotsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toasts.showNotAvailable(this, R.string.TAX_LOTS);
        finish();
    }
}
