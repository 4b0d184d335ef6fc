package contract;

import control.AppContext;
import control.Record;

/**
 * A contract as a quote row lists it: its id with the exchange and its description; or, where
 * the server names it by symbol, its symbol and security type (e.g. the FX pair "EUR.USD", CASH).
 */
public class Contract {
    private final String m_conidEx;
    private final String m_description;
    private final String m_symbol;
    private final String m_secType;

    public Contract(String conidEx, String description) {
        this(conidEx, description, null, null);
    }

    private Contract(String conidEx, String description, String symbol, String secType) {
        m_conidEx = conidEx;
        m_description = description;
        m_symbol = symbol;
        m_secType = secType;
    }

    /**
     * A contract that the server knows by its symbol and security type.
     */
    public static Contract bySymbol(String symbol, String secType) {
        return new Contract(null, symbol + " " + secType, symbol, secType);
    }

    public String conidEx() {
        return m_conidEx;
    }

    /**
     * The number of the contract id, without the exchange.
     */
    public String conid() {
        return Integer.toString(Conid.getType(m_conidEx));
    }

    public String description() {
        return m_description;
    }

    public String symbol() {
        return m_symbol;
    }

    public String secType() {
        return m_secType;
    }

    public Record record() {
        return AppContext.instance().getRecord(new Conid(m_conidEx));
    }

    @Override
    public String toString() {
        return m_description;
    }
}
