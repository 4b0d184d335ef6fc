package control;

/**
 * How the navigation menu shows in this session.
 */
public class MenuSettings {
    private boolean m_showLegacyMenu;

    public void setShowLegacyMenu(boolean show) {
        m_showLegacyMenu = show;
    }
}
