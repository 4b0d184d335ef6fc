package scanresult;

/**
 * One run of a scanner: its code, the symbol to find in its results and the row last selected.
 */
public class OneQuery {
    private final String m_scanCode;
    private final String m_searchText;
    private Object m_selection;

    public OneQuery(String scanCode, String searchText) {
        m_scanCode = scanCode;
        m_searchText = searchText;
    }

    public String scanCode() {
        return m_scanCode;
    }

    public String searchText() {
        return m_searchText;
    }

    public void setSelection(Object selection) {
        m_selection = selection;
    }
}
