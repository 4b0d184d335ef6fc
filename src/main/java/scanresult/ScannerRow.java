package scanresult;

import cells.CellData;
import contractparams.ContractDetailsBuilder;
import control.Record;
import quote.QuoteData;

/**
 * A scanner's result row: its contract's quote. It expands to show the company's name.
 */
public class ScannerRow implements CellData {
    private final QuoteData m_quote;
    private final ContractDetailsBuilder m_contractInfo;
    private boolean m_expanded;

    public ScannerRow(Record record) {
        m_quote = new QuoteData(record);
        m_contractInfo = new ContractDetailsBuilder(record.conid());
    }

    @Override
    public String symbol() {
        return m_quote.symbol();
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    @Override
    public boolean isExpanded() {
        return m_expanded;
    }

    public void setExpanded(boolean expanded) {
        m_expanded = expanded;
    }

    /**
     * The contract as the details screen opens it, with the exchange and security type received.
     */
    public ContractDetailsBuilder contractInfo() {
        m_contractInfo.setExchange(m_quote.record().exchange());
        m_contractInfo.setSecType(m_quote.record().secType());
        return m_contractInfo;
    }

    public QuoteData record() {
        return m_quote;
    }
}
