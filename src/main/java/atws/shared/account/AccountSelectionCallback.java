package atws.shared.account;

import java.util.List;

import account.Account;

/**
 * Hears the account chooser: the chosen account, or a cancel; it gives the accounts to list.
 */
public interface AccountSelectionCallback {
    void onAccountSelected(Account account);

    List<String> getAccountIds();

    void onCancel();
}
