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
