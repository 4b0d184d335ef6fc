package search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import text.StringUtils;

/**
 * The security types that a symbol search shows.
 */
public enum SearchSections {
    STOCKS("STK,ETF"), OPTIONS("OPT"), FUTURES("FUT"), FUNDS("FUND"), FOREX("CASH"), BONDS("BOND"), WARRANTS("WAR");

    private final String m_secTypes;

    SearchSections(String secTypes) {
        m_secTypes = secTypes;
    }

    /**
     * The section a search opens on.
     */
    public static SearchSections defaultSection() {
        return STOCKS;
    }

    /**
     * The section the tax optimizer's search opens on.
     */
    public static SearchSections taxOptimizerSection() {
        return STOCKS;
    }

    public static String toCode(SearchSections section) {
        return section.name();
    }

    public static List<SearchSections> defaultSections() {
        return new ArrayList<>(Arrays.asList(STOCKS, OPTIONS, FUTURES, FUNDS));
    }

    /**
     * Names joined by commas.
     */
    public static String toStorageString(List<SearchSections> sections) {
        StringBuilder sb = new StringBuilder();
        for (SearchSections section : sections) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(section.name());
        }
        return sb.toString();
    }

    /**
     * An unknown name is skipped; the list can be changed.
     */
    public static List<SearchSections> fromStorageString(String stored) {
        List<SearchSections> sections = new ArrayList<>();
        if (StringUtils.isNotEmpty(stored)) {
            for (String name : stored.split(",")) {
                for (SearchSections section : values()) {
                    if (section.name().equals(name)) {
                        sections.add(section);
                    }
                }
            }
        }
        return sections;
    }

    /**
     * The codes of the section's security types, joined by commas.
     */
    public String getSecType() {
        return m_secTypes;
    }
}
