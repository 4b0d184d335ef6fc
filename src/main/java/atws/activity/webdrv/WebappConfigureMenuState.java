package atws.activity.webdrv;

/**
 * The configuration pages of web apps, which the app's menu opens in the page.
 */
public enum WebappConfigureMenuState {
    MARKETS_GENERAL("markets_general");

    private final String m_codeName;

    WebappConfigureMenuState(String codeName) {
        m_codeName = codeName;
    }

    public String codeName() {
        return m_codeName;
    }
}
