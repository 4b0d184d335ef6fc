package account;

/**
 * Funds of the account held for an order: the amount and its currency.
 */
public class FundsEnvelope {
    private final String m_amount;
    private final String m_currency;

    public FundsEnvelope(String amount, String currency) {
        m_amount = amount;
        m_currency = currency;
    }

    public String amount() {
        return m_amount;
    }

    public String currency() {
        return m_currency;
    }
}
