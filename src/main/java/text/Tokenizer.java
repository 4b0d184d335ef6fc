package text;

/**
 * Splits a string at every occurrence of a delimiter string. Empty tokens are skipped, and a null
 * string has no tokens.
 */
public class Tokenizer {
    private final String m_text;
    private final String m_delimiter;
    private int m_position;
    private String m_next;

    public Tokenizer(String text, String delimiter) {
        m_text = text == null ? "" : text;
        m_delimiter = delimiter;
        advance();
    }

    public boolean hasNext() {
        return m_next != null;
    }

    public String next() {
        String result = m_next;
        advance();
        return result;
    }

    private void advance() {
        m_next = null;
        while (m_next == null && m_position < m_text.length()) {
            int end = m_text.indexOf(m_delimiter, m_position);
            if (end < 0) {
                end = m_text.length();
            }
            String token = m_text.substring(m_position, end);
            m_position = end + m_delimiter.length();
            if (!token.isEmpty()) {
                m_next = token;
            }
        }
    }
}
