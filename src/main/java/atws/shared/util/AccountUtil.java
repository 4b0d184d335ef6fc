package atws.shared.util;

import account.AccountType;

import activity.ActivityTracker;

/**
 * What the logged-in user's account is.
 */
public class AccountUtil {
    /**
     * The user has no client account yet: a free tier, which may open one.
     */
    public static boolean isNonClient() {
        AccountType type = ActivityTracker.getCurrent();
        return type != null && type.isFree();
    }
}
