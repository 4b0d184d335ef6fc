package control;

import java.util.Map;

/**
 * Features of the server, as its login answer names them.
 */
public class ServerFeatures {
    private final Map<String, String> m_values;

    public ServerFeatures(Map<String, String> values) {
        m_values = values;
    }

    /**
     * Whether the portfolio's columns use the web app's field names; null when not said.
     */
    public String webAppPortfolioColumns() {
        return m_values.get("webAppPortfolioColumns");
    }
}
