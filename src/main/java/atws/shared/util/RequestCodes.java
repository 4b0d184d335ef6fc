/*
 * Distinct integer codes let a result callback tell which started screen returned its result.
 */
package atws.shared.util;

/**
 * The request codes of screens started for a result.
 */
public class RequestCodes {
    public static final int ORDERS = 101;
    public static final int LENS = 102;
    public static final int FX_CONVERSION = 103;
    public static final int PORTFOLIO_REFRESH = 104;
    public static final int LAYOUT_CHANGE = 105;
    public static final int BOTTOM_NAV_EDITOR = 106;
    public static final int CONTRACT_DETAILS = 107;

    /**
     * No constant here takes 108 or 109; each new code must stay distinct from the others.
     */
    public static final int CONTRACT_SEARCH = 110;
}
