package atws.activity.base;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import atws.app.R;

/**
 * The developers' private hot keys: install lists the enabled ones on the screen, and the one
 * chosen runs there.
 */
public class PrivateHotKeyManager {
    /**
     * This build defines no private hot key.
     */
    private static final List<PrivateHotkey> HOTKEYS = Collections.emptyList();

    public static void install(Activity activity) {
        List<PrivateHotkey> enabled = new ArrayList<>();
        for (PrivateHotkey hotkey : HOTKEYS) {
            if (hotkey.isEnabled()) {
                enabled.add(hotkey);
            }
        }
        String[] keys = new String[enabled.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = enabled.get(i).getKey();
        }
        new AlertDialog.Builder(activity).setTitle(R.string.INVOKE_DEBUG_KEY)
                .setItems(keys, (dialog, which) -> enabled.get(which).execute(activity)).show();
    }
}
