package platform;

/**
 * The client the server talks to: the platform and the app's version.
 */
public class ClientInfo {
    public static final ClientInfo CURRENT = new ClientInfo("android", "8.4.762");

    private final String m_platform;
    private final String m_version;

    public ClientInfo(String platform, String version) {
        m_platform = platform;
        m_version = version;
    }

    @Override
    public String toString() {
        return m_platform + "/" + m_version;
    }
}
