package atws.shared.ui.component;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages over the screen.
 */
public class Toasts {
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
