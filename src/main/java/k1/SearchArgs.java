/*
 * Reads a screen's start extras to tell whether it opens with search and whether a query comes
 * with it; a null bundle answers false to both.
 */
package k1;

import android.os.Bundle;

/**
 * The search that a screen opens with.
 */
public class SearchArgs {
    public static final String SEARCH = "atws.search";
    public static final String SEARCH_QUERY = "atws.search.query";

    public static boolean hasSearchExtra(Bundle extras) {
        return extras != null && extras.getBoolean(SEARCH);
    }

    public static boolean hasSearchQueryExtra(Bundle extras) {
        return extras != null && extras.getString(SEARCH_QUERY) != null;
    }
}
