/*
 * Creates the shared storage singleton on the first init call only; the method is synchronized, so
 * concurrent calls cannot create two instances.
 */
package atws.shared.persistent;

import android.content.Context;

/**
 * Opens the app's device-wide storage once.
 */
public class UserStorage {
    public static synchronized void init(Context context) {
        if (SharedPersistentStorage.getInstance() == null) {
            SharedPersistentStorage.setInstance(new SharedPersistentStorage(context) { });
        }
    }
}
