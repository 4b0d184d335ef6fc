package resources;

import android.content.Context;

import atws.shared.app.AppContext;

/**
 * The app's string resources, read through the application Context.
 */
public class StringResources {
    public static String getString(int id) {
        return context().getString(id);
    }

    public static String getString(int id, Object... args) {
        return context().getString(id, args);
    }

    /**
     * The string with the placeholder "${key}" replaced by the key's value.
     */
    public static String getStringReplaced(int id, String placeholder) {
        return actions.ActionKeys.replaceKey(getString(id), placeholder);
    }

    private static Context context() {
        return AppContext.instance().context();
    }
}
