/*
 * Holds one quote page's id, name, kind and contract list, and turns a list of pages into one
 * stored string and back. Each page becomes a FieldRecord, and pages are joined by SEPARATOR;
 * fromStorageString reverses toStorageString, with the conids joined by commas in field 6 and the
 * scanner fields 7 and 8 written only for scanner pages. addContract sets the changed flag and
 * resetChanged clears it; together with the predefined flag it decides isDefault. Equality and
 * hashing go by id alone.
 */
package quotedata;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import atws.shared.activity.quotes.QuotePageType;
import ccpcloud.CloudPage;
import contract.Contract;
import encoding.FieldRecord;
import text.StringUtils;
import text.Tokenizer;

/**
 * A page of the quotes screen: a watchlist or a scanner, with the conids it lists. Stored fields:
 * 1 = id, 2 = name, 3 = type, 4 = predefined, 5 = changed, 6 = conids joined by commas; a
 * scanner's 7 = scanner type, 8 = scanner data (the JSON of what it runs).
 */
public class QuotePage implements CloudPage {
    /**
     * A page boundary is this separator written twice; fromStorageString's Tokenizer splits on the
     * same string, so both methods must keep using it.
     */
    public static final String SEPARATOR = FieldRecord.SEPARATOR + FieldRecord.SEPARATOR;

    private final String m_id;
    private String m_name;
    private final QuotePageType m_type;
    private final boolean m_predefined;
    /**
     * The page's own copy; setConids changes it in place and conids() hands out this same list, so
     * changes made through it reach the page.
     */
    private final List<String> m_conids;
    /**
     * Set by addContract and read back from storage; setConids leaves it as it is.
     */
    private boolean m_changed;
    private String m_scannerType;
    private String m_scannerData;

    public QuotePage(String id, String name, QuotePageType type, boolean predefined, List<String> conids) {
        m_id = id;
        m_name = name;
        m_type = type;
        m_predefined = predefined;
        // Copying lets the page take an unmodifiable list, such as the one List.of gives in
        // fromStorageString, and still clear and add to it later.
        m_conids = new ArrayList<>(conids);
    }

    /**
     * A scanner's page: its contracts are those the scanner finds.
     */
    public QuotePage(String id, String name, String scannerType, String scannerData) {
        // A scanner page starts with no conids and is never predefined.
        this(id, name, QuotePageType.SCANNER, false, new ArrayList<>());
        m_scannerType = scannerType;
        m_scannerData = scannerData;
    }

    public QuotePage(QuotePage other) {
        // The main constructor copies the conid list again, so the copy and the original never
        // share it.
        this(other.m_id, other.m_name, other.m_type, other.m_predefined, other.m_conids);
        m_changed = other.m_changed;
        m_scannerType = other.m_scannerType;
        m_scannerData = other.m_scannerData;
    }

    @Override
    public String id() {
        return m_id;
    }

    @Override
    public String name() {
        return m_name;
    }

    @Override
    public QuotePageType type() {
        return m_type;
    }

    @Override
    public boolean isPredefined() {
        return m_predefined;
    }

    public void setName(String name) {
        m_name = name;
    }

    public boolean isScanner() {
        return m_type == QuotePageType.SCANNER;
    }

    public String scannerType() {
        return m_scannerType;
    }

    public String scannerData() {
        return m_scannerData;
    }

    /**
     * The contracts of the page, by conid with exchange.
     */
    public List<String> conids() {
        return m_conids;
    }

    public void setConids(List<String> conids) {
        // Clear then addAll keeps the same list object that conids() may already have handed out.
        m_conids.clear();
        m_conids.addAll(conids);
    }

    public void addContract(Contract contract) {
        // Stores the conid with exchange, the form conids() lists, and marks the page changed.
        m_conids.add(contract.conidEx());
        m_changed = true;
    }

    public boolean isChanged() {
        return m_changed;
    }

    public void resetChanged() {
        m_changed = false;
    }

    /**
     * The user's own pages are kept in the cloud; the predefined ones come with the app.
     */
    public boolean isCloudBacked() {
        return !m_predefined;
    }

    /**
     * A predefined page as the app gave it.
     */
    public boolean isDefault() {
        // A predefined page is default until addContract runs, and is default again after
        // resetChanged.
        return m_predefined && !m_changed;
    }

    public static List<QuotePage> fromStorageString(String stored) {
        List<QuotePage> pages = new ArrayList<>();
        Tokenizer tokenizer = new Tokenizer(stored, SEPARATOR);
        while (tokenizer.hasNext()) {
            FieldRecord fields = new FieldRecord(tokenizer.next());
            // An empty field 6 gives no conids; splitting an empty string would give one empty
            // entry instead. For example, "a,b" gives two conids.
            String conids = fields.getString(6);
            QuotePage page = new QuotePage(fields.getString(1), fields.getString(2),
                    QuotePageType.valueOf(fields.getString(3)), fields.getBoolean(4),
                    StringUtils.isEmpty(conids) ? new ArrayList<>() : List.of(conids.split(",")));
            // The changed flag and the scanner fields are not constructor arguments, so they are
            // set afterwards; a page that is not a scanner never had fields 7 and 8 written.
            page.m_changed = fields.getBoolean(5);
            page.m_scannerType = fields.getString(7);
            page.m_scannerData = fields.getString(8);
            pages.add(page);
        }
        return pages;
    }

    public static String toStorageString(List<QuotePage> pages) {
        StringBuilder sb = new StringBuilder();
        for (QuotePage page : pages) {
            FieldRecord fields = new FieldRecord();
            fields.setString(1, page.m_id);
            fields.setString(2, page.m_name);
            // Written with name() so that QuotePageType.valueOf reads the same text back.
            fields.setString(3, page.m_type.name());
            fields.setBoolean(4, page.m_predefined);
            fields.setBoolean(5, page.m_changed);
            // No conids join to an empty string, which fromStorageString reads back as an empty
            // list.
            fields.setString(6, String.join(",", page.m_conids));
            if (page.isScanner()) {
                fields.setString(7, page.m_scannerType);
                fields.setString(8, page.m_scannerData);
            }
            // The separator goes only between pages, so one page gives no separator and no pages
            // give an empty string.
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(fields.encode());
        }
        return sb.toString();
    }

    /**
     * Pages are the same page when their ids are.
     */
    @Override
    public boolean equals(Object o) {
        // Pages with the same id are equal even when their names or conids differ, so list lookups
        // and removals go by id.
        return o instanceof QuotePage && Objects.equals(m_id, ((QuotePage) o).m_id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_id);
    }

    @Override
    public String toString() {
        return "QuotePage[" + m_id + " " + m_name + " " + m_type + "]";
    }
}
