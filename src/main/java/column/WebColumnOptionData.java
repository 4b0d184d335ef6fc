package column;

/**
 * An option of a web app column.
 */
public class WebColumnOptionData {
    private final Type m_type;

    public WebColumnOptionData(Type type) {
        m_type = type;
    }

    public Type getType() {
        return m_type;
    }

    public enum Type {
        SLOW_SORTING
    }
}
