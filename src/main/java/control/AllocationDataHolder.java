package control;

import java.util.ArrayList;
import java.util.List;

import account.Account;

/**
 * The accounts the user may choose among.
 */
public class AllocationDataHolder {
    private final List<Account> m_accounts;

    AllocationDataHolder(List<Account> accounts) {
        m_accounts = accounts == null ? new ArrayList<>() : accounts;
    }

    public List<Account> accounts() {
        return m_accounts;
    }

    /**
     * The accounts have come with the login.
     */
    public boolean isLoaded() {
        return !m_accounts.isEmpty();
    }
}
