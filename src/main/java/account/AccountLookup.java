package account;

import control.AppContext;

public class AccountLookup {
    /**
     * The session's account of that id, or null.
     */
    public static Account byId(String id) {
        for (Account account : AppContext.instance().accounts()) {
            if (account.getAccountId().equals(id)) {
                return account;
            }
        }
        return null;
    }
}
