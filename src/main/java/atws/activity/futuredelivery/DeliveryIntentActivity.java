package atws.activity.futuredelivery;

import android.app.Activity;
import android.os.Bundle;

import atws.app.R;
import atws.shared.ui.component.Toasts;

/**
 * The delivery intent of the future of the "atws.activity.conidExchange" extra. Its page is not in
 * the build yet: it gives the unavailable answer and closes.
 */
public class DeliveryIntentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toasts.showNotAvailable(this, R.string.DELIVERY);
        finish();
    }
}
