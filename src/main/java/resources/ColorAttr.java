package resources;

import atws.app.R;

/**
 * The theme attributes the code resolves.
 */
public class ColorAttr {
    public static final int ib_key_icon = R.attr.ib_key_icon;
    public static final int accent_color = R.attr.colorAccent;
    public static final int linkColor = R.attr.colorAccent;
    // A tooltip stands out in the screen's inverse colour, its button in the secondary one.
    public static final int tooltipBackground = R.attr.colorOnSurface;
    public static final int tooltipAccent = R.attr.colorSecondary;
    public static final int accountChooserAttr = R.attr.account_chooser_background;
}
