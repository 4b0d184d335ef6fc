package atws.shared.account;

import java.util.List;

import account.Account;

/**
 * Hears the account chooser: the chosen account, a cancel or its closing; it gives the accounts to
 * list, or those allowed among the session's.
 */
public interface AccountSelectionCallback {
    void onAccountSelected(Account account);

    default List<String> getAccountIds() {
        List<String> allowed = allowedAccounts();
        List<String> ids = new java.util.ArrayList<>();
        for (Account account : control.AppContext.instance().accounts()) {
            if (allowed == null || allowed.isEmpty() || allowed.contains(account.accountId())) {
                ids.add(account.accountId());
            }
        }
        return ids;
    }

    default List<String> allowedAccounts() {
        return null;
    }

    default void onCancel() {
    }

    default void onChooserClosed() {
    }
}
