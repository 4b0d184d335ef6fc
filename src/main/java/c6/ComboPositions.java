package c6;

import control.AppContext;

/**
 * Combo positions: the legs of a combination grouped in one row.
 */
public class ComboPositions {
    /**
     * The account's features name combo positions.
     */
    public static boolean supported() {
        return AppContext.instance().getAccountFeatures() != null && AppContext.instance().getAccountFeatures().has("combo_positions");
    }
}
