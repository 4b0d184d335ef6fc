package atws.shared.ui.component;

import android.content.Context;
import android.widget.Toast;

import resources.StringIds;
import resources.StringResources;

/**
 * Short messages over the screen.
 */
public class Toasts {
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The answer of a tool whose screen the app does not have: "Name is not available."
     */
    public static void showNotAvailable(Context context, int toolNameId) {
        show(context, StringResources.getString(StringIds.feature_not_available_format, StringResources.getString(toolNameId)));
    }
}
