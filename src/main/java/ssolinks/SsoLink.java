package ssolinks;

/**
 * A link the server sends for the session: its key, its url, and the sub type of its links.
 */
public class SsoLink {
    private final String m_key;
    private final String m_url;
    private final String m_subType;

    public SsoLink(String key, String url) {
        this(key, url, null);
    }

    public SsoLink(String key, String url, String subType) {
        m_key = key;
        m_url = url;
        m_subType = subType;
    }

    public String getKey() {
        return m_key;
    }

    public String getUrl() {
        return m_url;
    }

    /**
     * A link the server sent without a url leads nowhere.
     */
    public boolean isAvailable() {
        return m_url != null && !m_url.isEmpty();
    }

    public boolean hasSubType() {
        return m_subType != null;
    }

    public String subType() {
        return m_subType;
    }
}
