package contractdetails;

import java.io.Serializable;

import portfolio.Position;

/**
 * What the contract details screen opens with: the contract's conid and symbol.
 */
public class ContractDetailsData implements Serializable {
    private final String m_conid;
    private final String m_symbol;
    private contractparams.ContractDetailsBuilder m_parameters;

    public ContractDetailsData(Position position) {
        m_conid = position.getConid();
        m_symbol = position.getSymbolText().toString();
    }

    /**
     * Opens the contract of the parameters.
     */
    public ContractDetailsData(contractparams.ContractDetailsBuilder parameters) {
        m_conid = parameters.conid();
        m_symbol = null;
        m_parameters = parameters;
    }

    public String conid() {
        return m_conid;
    }

    public String symbol() {
        return m_symbol;
    }

    /**
     * The contract as the search picked it: its conid with exchange.
     */
    public ContractDetailsData quoteItem() {
        return this;
    }

    public String getConidExch() {
        return m_parameters != null ? m_parameters.conid() : m_conid;
    }

    /**
     * The record of the contract, as the contract details screen streams it.
     */
    public control.Record record() {
        return control.AppContext.instance().getRecord(new contract.Conid(m_conid));
    }
}
