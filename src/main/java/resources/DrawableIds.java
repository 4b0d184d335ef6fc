package resources;

import atws.app.R;

/**
 * The drawables the code names.
 */
public class DrawableIds {
    public static final int ib_key_icon = R.drawable.ib_key_icon;
}
