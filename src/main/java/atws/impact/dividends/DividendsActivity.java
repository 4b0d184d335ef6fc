package atws.impact.dividends;

import android.app.Activity;
import android.os.Bundle;

import atws.app.R;
import atws.shared.ui.component.Toasts;

/**
 * The dividend history of the contract of the "atws.contractdetails.data" extra. Its page is not in
 * the build yet: it gives the unavailable answer and closes.
 */
public class DividendsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toasts.showNotAvailable(this, R.string.IMPACT_DIVIDEND_HISTORY);
        finish();
    }
}
