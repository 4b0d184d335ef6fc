package atws.shared.activity.orders;

/**
 * The account's funds available to buy with: the amount and its currency.
 */
public class AvailableFunds {
    private final String m_amount;
    private final String m_currency;

    public AvailableFunds(String amount, String currency) {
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
