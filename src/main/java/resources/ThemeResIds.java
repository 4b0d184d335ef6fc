/*
 * Style resource ids for the app's full themes and for the overlays layered over them. Full themes
 * come in Legacy, Styled, Flavor and SubFlavor families. Contrast variants exist for Styled and
 * Flavor in Light and Dark, and for SubFlavor in Light only, since SubFlavor has no Dark style
 * here.
 */
package resources;

import atws.app.R;

/**
 * The app's themes and theme overlays.
 */
public class ThemeResIds {
    public static final int legacyLight = R.style.Tws_Legacy_Light;
    public static final int legacyDark = R.style.Tws_Legacy_Dark;
    public static final int legacyLightInverseTicks = R.style.Tws_Legacy_Light_InverseTicks;
    public static final int legacyDarkInverseTicks = R.style.Tws_Legacy_Dark_InverseTicks;
    public static final int styledLight = R.style.Tws_Styled_Light;
    public static final int styledDark = R.style.Tws_Styled_Dark;
    public static final int styledLightContrast = R.style.Tws_Styled_Light_Contrast;
    public static final int styledDarkContrast = R.style.Tws_Styled_Dark_Contrast;
    public static final int flavorLight = R.style.Tws_Flavor_Light;
    public static final int flavorDark = R.style.Tws_Flavor_Dark;
    public static final int flavorLightContrast = R.style.Tws_Flavor_Light_Contrast;
    public static final int flavorDarkContrast = R.style.Tws_Flavor_Dark_Contrast;
    public static final int subFlavorLight = R.style.Tws_SubFlavor_Light;
    public static final int subFlavorLightContrast = R.style.Tws_SubFlavor_Light_Contrast;
    /**
     * The ThemeOverlay_ styles from here down are overlays rather than full themes. There is one
     * fonts overlay each for Styled, Flavor and SubFlavor, and none for Legacy.
     */
    public static final int styledFonts = R.style.ThemeOverlay_Tws_Fonts;
    public static final int flavorFonts = R.style.ThemeOverlay_Tws_Fonts_Flavor;
    public static final int subFlavorFonts = R.style.ThemeOverlay_Tws_Fonts_SubFlavor;
    /**
     * inverseTicks is the overlay form, while the Legacy themes carry InverseTicks as full style
     * variants of their own.
     */
    public static final int inverseTicks = R.style.ThemeOverlay_Tws_InverseTicks;
}
