package uportfolio;

/**
 * The sort column of the positions table.
 */
public enum PortfolioSorting {
    INSTRUMENT("instrument"), UNREALIZED_PL("unrealized_pl");

    private final String m_codeName;

    PortfolioSorting(String codeName) {
        m_codeName = codeName;
    }

    public String codeName() {
        return m_codeName;
    }

    /**
     * The field name of the sort, which is its code name.
     */
    public String getFieldName() {
        return m_codeName;
    }

    public static PortfolioSorting fromFieldName(String fieldName) {
        return fromCodeName(fieldName);
    }

    public static PortfolioSorting toWebAppSorting(PortfolioSorting sorting) {
        return sorting;
    }

    /**
     * INSTRUMENT for an unknown or missing code name.
     */
    public static PortfolioSorting fromCodeName(String codeName) {
        for (PortfolioSorting sorting : values()) {
            if (sorting.m_codeName.equals(codeName)) {
                return sorting;
            }
        }
        return INSTRUMENT;
    }
}
