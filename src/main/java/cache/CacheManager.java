/*
 * Empties the user data, allocation, linked-account and app caches in one call; the app cache is
 * skipped when no instance exists.
 */
package cache;

import allocation.AllocationCache;
import linked.LinkedAccounts;
import utils.AppCache;

/**
 * Empties every cache of the session.
 */
public class CacheManager {
    public static void clear() {
        UserDataCache.clear();
        AllocationCache.clear();
        LinkedAccounts.clear();
        if (AppCache.instance() != null) {
            AppCache.instance().clear();
        }
    }
}
