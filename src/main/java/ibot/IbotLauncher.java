package ibot;

import android.content.Context;

import atws.app.R;
import atws.shared.ui.component.Toasts;

/**
 * The assistant that answers the user's questions. The app does not have it yet: asking it says so.
 */
public class IbotLauncher {
    public static void launch(Context context) {
        Toasts.showNotAvailable(context, R.string.ASK_IBOT);
    }
}
