package l10n;

import resources.StringResources;

/**
 * The app's texts by their resource ids.
 */
public class Strings {
    public static String get(int id) {
        return StringResources.getString(id);
    }
}
