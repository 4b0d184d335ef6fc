package quote;

import control.Record;

/**
 * A quote row's values: its record's market data.
 */
public class QuoteData {
    private final Record m_record;

    public QuoteData(Record record) {
        m_record = record;
    }

    public Record record() {
        return m_record;
    }

    public String symbol() {
        return m_record.symbol();
    }

    /**
     * The contract's description: its company name.
     */
    public String details() {
        return m_record.field("COMPANY_NAME");
    }
}
