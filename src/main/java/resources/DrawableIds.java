/*
 * Drawable resource ids of the icons, kept as constants read from the generated R class.
 */
package resources;

import atws.app.R;

/**
 * The drawables the code names.
 */
public class DrawableIds {
    public static final int ib_key_icon = R.drawable.ib_key_icon;
    public static final int crypto_plus_icon_dark = R.drawable.crypto_plus_icon_dark;
    public static final int crypto_plus_icon_light = R.drawable.crypto_plus_icon_light;
}
