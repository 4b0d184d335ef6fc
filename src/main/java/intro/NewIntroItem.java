package intro;

import java.util.Objects;

/**
 * An intro to show once: the path of the screen or item it marks as new.
 */
public class NewIntroItem {
    private final String m_path;

    public NewIntroItem(String path) {
        m_path = path;
    }

    public String path() {
        return m_path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NewIntroItem && Objects.equals(m_path, ((NewIntroItem) o).m_path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_path);
    }
}
