package account;

/**
 * An account of the logged-in user.
 */
public class Account {
    private final String m_accountId;

    public Account(String accountId) {
        m_accountId = accountId;
    }

    public String accountId() {
        return m_accountId;
    }

    public String id() {
        return m_accountId;
    }

    public String getAccountId() {
        return m_accountId;
    }

    public String name() {
        return m_accountId;
    }

    /**
     * A real account of the user, with an id.
     */
    public boolean isValid() {
        return m_accountId != null && !m_accountId.isEmpty();
    }

    /**
     * The account may show its currencies as a virtual FX portfolio.
     */
    public boolean fxPortfolioAllowed() {
        control.AccountFeatures features = control.AppContext.instance().getAccountFeatures();
        return features != null && features.has("fx_portfolio");
    }

    public AccountPermissions getPermissions() {
        return new AccountPermissions(control.AppContext.instance().getAccountFeatures());
    }

    @Override
    public String toString() {
        return m_accountId;
    }

    /**
     * No account: the name shown while none is chosen.
     */
    public static final Account NONE = new Account(null);

    /**
     * The account a chooser shows while the session has no valid one: no account.
     */
    public static final Account DEFAULT = NONE;

    public static boolean isEmpty(Account account) {
        return account == null || !account.isValid();
    }

    public static boolean isUndefined(Account account) {
        return isEmpty(account);
    }

    public String accountCode() {
        return m_accountId;
    }

    public String displayName() {
        return m_accountId == null ? "" : m_accountId;
    }
}
