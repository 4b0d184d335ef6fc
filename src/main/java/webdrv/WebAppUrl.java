package webdrv;

/**
 * The address of a web app's page.
 */
public class WebAppUrl {
    private final String m_url;

    public WebAppUrl(String url) {
        m_url = url;
    }

    public String url() {
        return m_url;
    }

    @Override
    public String toString() {
        return m_url;
    }
}
