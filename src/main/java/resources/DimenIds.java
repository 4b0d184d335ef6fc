package resources;

import atws.app.R;

/**
 * The dimensions the code reads.
 */
public class DimenIds {
    public static final int compound_drawable_size = R.dimen.compound_drawable_size;
}
