package ra;

/**
 * The base currency of the logged-in account, once the login names it.
 */
public class BaseCurrency {
    public static final BaseCurrency instance = new BaseCurrency();
    private volatile String m_currency;

    public void currency(String currency) {
        m_currency = currency;
    }

    public boolean hasCurrency() {
        return m_currency != null && !m_currency.isEmpty();
    }

    public String currency() {
        return m_currency;
    }
}
