package control;

import java.util.Map;

/**
 * Features of the server, as its login answer's capabilities name them.
 */
public class ServerFeatures {
    private final Map<String, String> m_values;

    public ServerFeatures(Map<String, String> values) {
        m_values = values;
    }

    /**
     * Capabilities as "name=value" pairs joined by commas; a bare name is "true".
     */
    public static ServerFeatures parse(String capabilities) {
        Map<String, String> values = new java.util.HashMap<>();
        if (capabilities != null) {
            for (String capability : capabilities.split(",")) {
                String[] pair = capability.trim().split("=", 2);
                if (!pair[0].isEmpty()) {
                    values.put(pair[0], pair.length > 1 ? pair[1] : "true");
                }
            }
        }
        return new ServerFeatures(values);
    }

    /**
     * The charts may show studies, unless the server says "studies=false".
     */
    public boolean isStudiesAllowed() {
        return !"false".equals(m_values.get("studies"));
    }

    /**
     * The charts show the working orders' lines, unless the server says "chartTrader=false".
     */
    public boolean isFeatureOn() {
        return !"false".equals(m_values.get("chartTrader"));
    }

    /**
     * Whether the portfolio's columns use the web app's field names; null when not said.
     */
    public String webAppPortfolioColumns() {
        return m_values.get("webAppPortfolioColumns");
    }
}
