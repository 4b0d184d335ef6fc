package atws.activity.webdrv;

/**
 * What a web app page is opened for: a contract, by its conid, symbol and company, and an
 * execution.
 */
public class WebAppPageConfig {
    private final Integer m_conId;
    private final String m_symbol;
    private final String m_companyName;
    private final String m_execId;

    public WebAppPageConfig(Integer conId, String symbol, String companyName, String execId) {
        m_conId = conId;
        m_symbol = symbol;
        m_companyName = companyName;
        m_execId = execId;
    }

    public Integer getConId() {
        return m_conId;
    }

    public String getSymbol() {
        return m_symbol;
    }

    public String getCompanyName() {
        return m_companyName;
    }

    public String getExecId() {
        return m_execId;
    }
}
