package atws.shared.web;

/**
 * The lens web apps, with the path of their settings page.
 */
public enum Lens {
    IMPACT("impact/settings"), FIN("fin/settings");

    private final String m_settingsPath;

    Lens(String settingsPath) {
        m_settingsPath = settingsPath;
    }

    public String settingsRelativeURL() {
        return m_settingsPath;
    }
}
