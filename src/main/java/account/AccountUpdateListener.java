package account;

/**
 * Hears that the account changed, whichever it is.
 */
public abstract class AccountUpdateListener implements AccountListener2 {
    public abstract void onAccountUpdated();

    @Override
    public void accountSelected(Account selectedAccount) {
        onAccountUpdated();
    }
}
