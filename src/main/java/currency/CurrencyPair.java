package currency;

import contract.Contract;

/**
 * Two currencies to convert between: the amount of the first buys the second at the pair's price.
 */
public class CurrencyPair {
    private final CurrencyInfo m_from;
    private final CurrencyInfo m_to;

    public CurrencyPair(CurrencyInfo from, CurrencyInfo to) {
        m_from = from;
        m_to = to;
    }

    public CurrencyInfo from() {
        return m_from;
    }

    public CurrencyInfo to() {
        return m_to;
    }

    /**
     * The pair as the server names it, e.g. "EUR.USD".
     */
    public String symbol() {
        return m_from.currency() + "." + m_to.currency();
    }

    /**
     * The contract that the pair's price streams for.
     */
    public Contract contract() {
        return Contract.bySymbol(symbol(), "CASH");
    }

    @Override
    public String toString() {
        return symbol();
    }
}
