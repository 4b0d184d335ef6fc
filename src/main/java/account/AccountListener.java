package account;

/**
 * Told when the user selects another account.
 */
public interface AccountListener {
    void accountSelected(Account selectedAccount);
}
