package quotedata;

import java.util.ArrayList;
import java.util.List;

import encoding.FieldRecord;
import text.Tokenizer;

/**
 * A row of the quotes list: its contract id and the name it shows. Stored fields: 1 = conid,
 * 2 = display name; rows are joined by a doubled FieldRecord separator.
 */
public class Quote implements Comparable<Quote> {
    public static final String SEPARATOR = FieldRecord.SEPARATOR + FieldRecord.SEPARATOR;

    private final String m_conid;
    private final String m_displayName;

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

    public String displayName() {
        return m_displayName;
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
