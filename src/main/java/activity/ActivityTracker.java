package activity;

import android.content.Context;

import atws.shared.app.AppContext;
import account.AccountType;

/**
 * Tracks the state of the running app: the account type of the session.
 */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private AccountType m_accountType;

    public static ActivityTracker instance() {
        return INSTANCE;
    }

    /**
     * The account type of the session, or null before a login.
     */
    public static AccountType getCurrent() {
        return INSTANCE.m_accountType;
    }

    /**
     * The context to show things in: the application's.
     */
    public Context getContext() {
        return AppContext.instance().context();
    }

    public void setAccountType(AccountType accountType) {
        m_accountType = accountType;
    }

    /**
     * A paid account; demo and free accounts are not full.
     */
    public boolean isFullAccount() {
        return m_accountType != null && m_accountType.isPaid();
    }
}
