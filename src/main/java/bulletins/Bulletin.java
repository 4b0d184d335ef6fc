package bulletins;

/**
 * A bulletin of the server; the app remembers the id of the last one read.
 */
public class Bulletin {
    private final String m_id;

    public Bulletin(String id) {
        m_id = id;
    }

    public String getId() {
        return m_id;
    }
}
