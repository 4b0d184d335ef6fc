package ssolinks;

/**
 * A link the server sends for the session: its key and its url.
 */
public class SsoLink {
    private final String m_key;
    private final String m_url;

    public SsoLink(String key, String url) {
        m_key = key;
        m_url = url;
    }

    public String getKey() {
        return m_key;
    }

    public String getUrl() {
        return m_url;
    }
}
