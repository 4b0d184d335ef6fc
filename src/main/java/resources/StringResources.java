/*
 * Static helpers that read strings, integers, dimensions and colours through the application
 * Context that AppContext holds, so callers need no Context of their own. The Context is fetched
 * anew on every call. getStringReplaced passes the whole resolved string through
 * ActionKeys.replaceKey. getFormattedString instead resolves each String argument through
 * ActionKeys.resolve before formatting.
 */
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

    /**
     * The string formatted with the arguments, each "${key}" argument replaced by the key's value.
     */
    public static String getFormattedString(int id, Object... args) {
        // The arguments are cloned so the caller's array keeps its values. Only String elements
        // are resolved and others pass through unchanged, so with no arguments this equals
        // getString(id).
        Object[] resolved = args.clone();
        for (int i = 0; i < resolved.length; i++) {
            if (resolved[i] instanceof String) {
                resolved[i] = actions.ActionKeys.resolve((String) resolved[i]);
            }
        }
        return getString(id, resolved);
    }

    /**
     * format, formatString and getString(id, args) give the same result, as do getInteger and
     * getInt, and getDimenPx and getDimension.
     */
    public static String format(int id, Object... args) {
        return getString(id, args);
    }

    public static String formatString(int id, Object... args) {
        return getString(id, args);
    }

    public static int getInteger(int id) {
        return context().getResources().getInteger(id);
    }

    public static int getInt(int id) {
        return getInteger(id);
    }

    public static int getDimenPx(int id) {
        // The dimension comes back in whole pixels for the current density; for example, 24dp at
        // density 2.0 gives 48.
        return context().getResources().getDimensionPixelSize(id);
    }

    public static int getDimension(int id) {
        return getDimenPx(id);
    }

    public static int getColor(int id) {
        return context().getColor(id);
    }

    private static Context context() {
        return AppContext.instance().context();
    }
}
