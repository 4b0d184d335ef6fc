package m5;

import atws.app.R;

/**
 * The dimensions the chart reads.
 */
public class DimensionIds {
    public static final int ICON_SIZE = R.dimen.icon_size;
}
