package contract;

import control.AppContext;
import control.Record;

/**
 * A contract as a quote row lists it: its id with the exchange and its description.
 */
public class Contract {
    private final String m_conidEx;
    private final String m_description;

    public Contract(String conidEx, String description) {
        m_conidEx = conidEx;
        m_description = description;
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

    public Record record() {
        return AppContext.instance().getRecord(new Conid(m_conidEx));
    }
}
