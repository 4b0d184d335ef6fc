package currency;

import java.util.Map;

/**
 * A currency as the server lists it for the account: its code, the account's cash balance in it
 * and its rate in the base currency.
 */
public class CurrencyInfo {
    private final String m_currency;
    private final double m_balance;
    private final boolean m_base;

    public CurrencyInfo(Map<String, String> row) {
        m_currency = row.get("CURRENCY");
        m_balance = Double.parseDouble(row.getOrDefault("BALANCE", "0"));
        m_base = Boolean.parseBoolean(row.get("BASE_CURRENCY"));
    }

    public String currency() {
        return m_currency;
    }

    public double balance() {
        return m_balance;
    }

    public boolean isBaseCurrency() {
        return m_base;
    }

    @Override
    public String toString() {
        return m_currency;
    }
}
