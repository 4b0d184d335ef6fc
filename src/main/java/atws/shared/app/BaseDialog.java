package atws.shared.app;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's dialog that shows a view of its own.
 */
public class BaseDialog extends AlertDialog {
    public BaseDialog(Context context, int themeId) {
        super(context, themeId);
    }
}
