package encoding;

public class Delimiters {
    /**
     * Joins the entries of a map that is stored as one value of an outer map.
     */
    public static final String PAIR_SEPARATOR = "\u0003";
}
