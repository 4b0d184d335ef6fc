package control;

import java.util.ArrayList;
import java.util.List;

import account.Account;
import atws.shared.account.ExpandableAllocationDisplayMode;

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

    /**
     * The chooser shows, in either mode, where the user may choose: among more than one account, or
     * an allocation group among those allowed (all where none is named).
     */
    public boolean showChooser(ExpandableAllocationDisplayMode mode, List<String> allowedAllocations) {
        if (m_accounts.size() > 1) {
            return true;
        }
        for (String group : account.AllocationDataHolder.allocationGroups(0L)) {
            if (allowedAllocations.isEmpty() || allowedAllocations.contains(group)) {
                return true;
            }
        }
        return false;
    }
}
