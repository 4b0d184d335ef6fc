package resources;

import actions.ActionKeys;

/**
 * Loads the texts the resources give the app's named keys.
 */
public class ResourceLoader {
    public static void load() {
        ActionKeys.init();
    }
}
