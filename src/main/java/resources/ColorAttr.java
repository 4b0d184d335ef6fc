package resources;

import atws.app.R;

/**
 * The theme attributes the code resolves.
 */
public class ColorAttr {
    public static final int ib_key_icon = R.attr.ib_key_icon;
    public static final int accent_color = R.attr.colorAccent;
    public static final int linkColor = R.attr.colorAccent;
}
