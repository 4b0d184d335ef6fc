package marketdata;

/**
 * A contract's description with its conid, as the market data permission dialog names it.
 */
public class ContractDescription {
    private final String m_description;
    private final String m_conid;

    public ContractDescription(String description, String conid) {
        m_description = description;
        m_conid = conid;
    }

    public String description() {
        return m_description;
    }

    public String conid() {
        return m_conid;
    }
}
