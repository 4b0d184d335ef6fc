package quotedata;

import java.util.ArrayList;
import java.util.List;

import contract.Conid;
import contract.Contract;
import control.AppContext;
import control.ExchangeUtils;
import control.Record;
import control.RecordRow;
import encoding.FieldRecord;
import model.TableRow;
import text.StringUtils;
import text.Tokenizer;

/**
 * A row of the quotes list: its contract id and the name it shows. Stored fields: 1 = conid,
 * 2 = display name; rows are joined by a doubled FieldRecord separator. A row of a quote page
 * shows its contract's record; a row without a conid (the page's summary) has a record of its own.
 */
public class Quote implements Comparable<Quote>, TableRow<RecordRow, Object> {
    public static final String SEPARATOR = FieldRecord.SEPARATOR + FieldRecord.SEPARATOR;

    private final String m_conid;
    private final String m_displayName;
    private Record m_record;
    private String m_symbol;
    private String m_description;
    private boolean m_delayed;

    public Quote(String conid, String displayName) {
        m_conid = conid;
        m_displayName = displayName;
    }

    public Quote(Quote other) {
        this(other.m_conid, other.m_displayName);
    }

    public String conid() {
        return m_conid;
    }

    /**
     * The stored name, else the symbol the record gave.
     */
    public String displayName() {
        return m_displayName != null ? m_displayName : m_symbol;
    }

    public Record record() {
        if (m_record == null) {
            m_record = StringUtils.isEmpty(m_conid) ? new Record(new java.util.HashMap<>()) : AppContext.instance().getRecord(new Conid(m_conid));
        }
        return m_record;
    }

    @Override
    public RecordRow getRowData() {
        return record();
    }

    public Contract contract() {
        return StringUtils.isEmpty(m_conid) ? null : new Contract(m_conid, m_description);
    }

    /**
     * Takes the record's update; a full update also takes the contract's symbol and description.
     */
    public void update(Record record, boolean full) {
        m_record = record;
        if (full) {
            m_symbol = record.symbol();
            m_description = record.field("CONTRACT_DESCRIPTION");
        }
    }

    public void setSymbol(String symbol) {
        m_symbol = symbol;
    }

    public String symbol() {
        return m_symbol;
    }

    /**
     * The row's data is delayed when its exchange's data needs a permission the user lacks.
     */
    public void checkDelayed() {
        m_delayed = ExchangeUtils.requiresPermissionCheck(record().exchange());
    }

    public boolean isDelayed() {
        return m_delayed;
    }

    /**
     * The contract no longer trades.
     */
    public boolean isInvalid() {
        return record().isClosed();
    }

    public static List<Quote> parseAll(String stored) {
        List<Quote> quotes = new ArrayList<>();
        Tokenizer tokenizer = new Tokenizer(stored, SEPARATOR);
        while (tokenizer.hasNext()) {
            FieldRecord fields = new FieldRecord(tokenizer.next());
            quotes.add(new Quote(fields.getString(1), fields.getString(2)));
        }
        return quotes;
    }

    public static String serialize(List<Quote> quotes) {
        StringBuilder sb = new StringBuilder();
        for (Quote quote : quotes) {
            FieldRecord fields = new FieldRecord();
            fields.setString(1, quote.m_conid);
            fields.setString(2, quote.m_displayName);
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(fields.encode());
        }
        return sb.toString();
    }

    /**
     * Alphabetical by display name, ignoring case.
     */
    @Override
    public int compareTo(Quote other) {
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(m_displayName), String.valueOf(other.m_displayName));
    }
}
