package contractparams;

import java.io.Serializable;

/**
 * What the contract details screen is opened for: the contract's id, exchange and security type.
 */
public class ContractDetailsBuilder implements Serializable {
    private final String m_conid;
    private String m_exchange;
    private String m_secType;

    public ContractDetailsBuilder(String conid) {
        m_conid = conid;
    }

    public String conid() {
        return m_conid;
    }

    public void setExchange(String exchange) {
        m_exchange = exchange;
    }

    public void setSecType(String secType) {
        m_secType = secType;
    }
}
