package contractparams;

import java.io.Serializable;

/**
 * What the contract details screen is opened for: the contract's id, exchange and security type.
 */
public class ContractDetailsBuilder implements Serializable {
    private final String m_conid;
    private String m_exchange;
    private String m_secType;
    private String m_details;
    private String m_underlying;

    public ContractDetailsBuilder(String conid) {
        m_conid = conid;
    }

    public String conid() {
        return m_conid;
    }

    public String getConidEx() {
        return conid();
    }

    public void setExchange(String exchange) {
        m_exchange = exchange;
    }

    public void setSecType(String secType) {
        m_secType = secType;
    }

    /**
     * The contract is known well enough to show its details: its security type came.
     */
    public boolean hasDetails() {
        return m_secType != null;
    }

    /**
     * The contract's description, as the quote had it.
     */
    public void setDetails(String details) {
        m_details = details;
    }

    public String underlying() {
        return m_underlying;
    }

    public void setUnderlying(String underlying) {
        m_underlying = underlying;
    }
}
