package account;

/**
 * The tier of the logged-in account: "free", "demo" or "paid". A reset tier is unknown until the
 * next login sets it.
 */
public class AccountType {
    private String m_code;

    public AccountType(String code) {
        m_code = code;
    }

    public boolean isFree() {
        return "free".equals(m_code);
    }

    public boolean isDemo() {
        return "demo".equals(m_code);
    }

    public boolean isPaid() {
        return "paid".equals(m_code);
    }

    /**
     * A free account has not completed its application: it can't fund and trade yet.
     */
    public boolean isApplicationIncomplete() {
        return isFree();
    }

    public void reset() {
        m_code = null;
    }
}
