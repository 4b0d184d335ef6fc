package portfolio;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cells.CellData;
import search.SearchSections;

/**
 * A position of the portfolio, or a cash balance, as the server sends it: its fields by name. A
 * later update of the same conid changes the fields in place, so every row that shows the
 * position follows.
 */
public class Position implements CellData<Object, Object> {
    private final Map<String, String> m_values;
    private int m_tickDirection;

    public Position(Map<String, String> values) {
        m_values = new ConcurrentHashMap<>(values);
    }

    /**
     * A view of another position that shares its fields; of none, it has no fields.
     */
    protected Position(Position source) {
        m_values = source == null ? new ConcurrentHashMap<>() : source.m_values;
    }

    protected Position() {
        m_values = new ConcurrentHashMap<>();
    }

    String value(String name) {
        String value = m_values.get(name);
        return value == null ? "" : value;
    }

    /**
     * Takes the new fields; a new last price sets the tick direction: 1 up, -1 down.
     */
    public void update(Map<String, String> values) {
        String last = m_values.get("LAST_PRICE");
        String next = values.get("LAST_PRICE");
        if (last != null && next != null && !last.equals(next)) {
            m_tickDirection = Double.compare(Double.parseDouble(next), Double.parseDouble(last));
        }
        m_values.putAll(values);
    }

    java.util.Map<String, String> valuesCopy() {
        return new java.util.HashMap<>(m_values);
    }

    public Position getPosition() {
        return this;
    }

    public String getConid() {
        return value("CONID");
    }

    public String getCurrency() {
        return value("CURRENCY");
    }

    public String getQuantity() {
        return value("POSITION");
    }

    public CharSequence getSymbolText() {
        return value("SYMBOL");
    }

    /**
     * The symbol, cut to the width in characters.
     */
    public CharSequence getSymbolText(int width) {
        String symbol = value("SYMBOL");
        return width > 0 && symbol.length() > width ? symbol.substring(0, width) : symbol;
    }

    public String getDescription() {
        return value("DESCRIPTION");
    }

    public String getFullName() {
        return value("COMPANY_NAME");
    }

    public SearchSections getSecTypeInfo() {
        return isCash() ? SearchSections.FOREX : SearchSections.STOCKS;
    }

    public boolean isPartitionRow() {
        return false;
    }

    public String getLastPrice() {
        return value("LAST_PRICE");
    }

    public int getTickDirection() {
        return m_tickDirection;
    }

    public String getLastSize() {
        return value("LAST_SIZE");
    }

    public String getUnrealizedPnl() {
        return value("UNREALIZED_PNL");
    }

    public boolean isRecordBased() {
        return false;
    }

    public control.Record getRecord() {
        return null;
    }

    public String getMarketValue() {
        return value("MARKET_VALUE");
    }

    /**
     * The market value is an estimate.
     */
    public boolean isItalic() {
        return "true".equals(value("ESTIMATED"));
    }

    public boolean isCash() {
        return "CASH".equals(value("SEC_TYPE"));
    }

    public boolean isBaseCurrency() {
        return "true".equals(value("BASE_CURRENCY"));
    }

    public boolean isDummy() {
        return getConid().isEmpty() && !isCash();
    }

    public String getDisplayName() {
        return value("SYMBOL");
    }

    public int getPositionCount() {
        return 1;
    }

    /**
     * The position's slices by account; the stand-in server's portfolio rows carry none (a
     * record's market data carries them: Record.partitionAllocationData).
     */
    public Map<String, Position> getPartitions() {
        return Collections.emptyMap();
    }

    @Override
    public String toString() {
        return "Position[" + getDisplayName() + "]";
    }
}
