package encoding;

import java.util.Map;
import java.util.TreeMap;

import text.Tokenizer;

/**
 * Numbered fields of one record, encoded as "number=value" pairs joined by SEPARATOR. A field
 * that is not set reads as null, false or 0.
 */
public class FieldRecord implements Encodable, Decodable {
    public static final String SEPARATOR = "\u0001";

    private final Map<Integer, String> m_fields = new TreeMap<>();

    public FieldRecord() {
    }

    public FieldRecord(String encoded) {
        decode(encoded);
    }

    @Override
    public String encode() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, String> field : m_fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(field.getKey()).append('=').append(field.getValue());
        }
        return sb.toString();
    }

    /**
     * Replaces all fields. A pair without "=" or with a bad number is skipped.
     */
    @Override
    public void decode(String encoded) {
        m_fields.clear();
        Tokenizer tokenizer = new Tokenizer(encoded, SEPARATOR);
        while (tokenizer.hasNext()) {
            String pair = tokenizer.next();
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    m_fields.put(Integer.valueOf(pair.substring(0, eq)), pair.substring(eq + 1));
                } catch (NumberFormatException e) {
                    // not a field of this record
                }
            }
        }
    }

    public String getString(int index) {
        return m_fields.get(index);
    }

    /**
     * Null removes the field.
     */
    public void setString(int index, String value) {
        if (value == null) {
            m_fields.remove(index);
        } else {
            m_fields.put(index, value);
        }
    }

    public boolean getBoolean(int index) {
        return Boolean.parseBoolean(getString(index));
    }

    public void setBoolean(int index, boolean value) {
        setString(index, Boolean.toString(value));
    }

    public long getLong(int index) {
        String value = getString(index);
        try {
            return value == null ? 0L : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public void setLong(int index, long value) {
        setString(index, Long.toString(value));
    }

    /**
     * The highest field number that is set, or 0.
     */
    public int size() {
        return m_fields.isEmpty() ? 0 : ((TreeMap<Integer, String>) m_fields).lastKey();
    }
}
