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

    private static Context context() {
        return AppContext.instance().context();
    }
}
