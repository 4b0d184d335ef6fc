/*
 * Chooses the app's base theme resource and the style overlays laid on top of it from feature
 * flags and stored settings. resolveThemeId picks a candidate list for the theme family and lets
 * ThemeSpec.pickBestTheme score it against night mode, inverse ticks and contrast.
 * applyThemeOverlays layers the font and inverse-ticks styles, and getOverlayNames reports them as
 * letter codes. getDarkModeSetting collapses the stored setting to 0 or 1 for isDarkMode and
 * getThemeName.
 */
@file:JvmName("ThemeManager")

package atws.shared.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import atws.shared.persistent.AppSettings
import control.AppContext
import control.AppFeatures
import resources.ThemeResIds

fun applyThemeOverlays(theme: Resources.Theme) {
    for (overlay in getThemeOverlays()) {
        // With force set to true, overlay values replace ones the theme already defines, and a
        // later overlay wins over an earlier one.
        theme.applyStyle(overlay.styleResId(), true)
    }
}

// returns 0 for light and 1 for dark; the stored value 2 follows the system
fun getDarkModeSetting(context: Context): Int {
    val mode = AppSettings.instance.theme
    return when (mode.toInt()) {
        // Example: stored 2 while the system configuration reports night mode yes gives 1; any
        // other stored value is returned unchanged.
        2 -> {
            val nightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            if (nightMode == Configuration.UI_MODE_NIGHT_YES) 1 else 0
        }
        else -> mode.toInt()
    }
}

fun resolveThemeId(context: Context): Int {
    return if (AppFeatures.isStyledTheme()) {
        if (AppFeatures.isFlavorTheme()) {
            if (AppFeatures.isSubFlavorTheme()) {
                // Only light variants are offered here, so in dark mode no candidate matches on
                // night mode and the choice rests on the ticks and contrast flags.
                ThemeSpec.pickBestTheme(context, ThemeSpec(ThemeResIds.subFlavorLightContrast, 0, false, true),
                    ThemeSpec(ThemeResIds.subFlavorLight, 0, false, false))
            } else {
                ThemeSpec.pickBestTheme(context, ThemeSpec(ThemeResIds.flavorLightContrast, 0, false, true),
                    ThemeSpec(ThemeResIds.flavorDarkContrast, 1, false, true),
                    ThemeSpec(ThemeResIds.flavorLight, 0, false, false),
                    ThemeSpec(ThemeResIds.flavorDark, 1, false, false))
            }
        } else {
            ThemeSpec.pickBestTheme(context, ThemeSpec(ThemeResIds.styledLightContrast, 0, false, true),
                ThemeSpec(ThemeResIds.styledDarkContrast, 1, false, true),
                ThemeSpec(ThemeResIds.styledLight, 0, false, false),
                ThemeSpec(ThemeResIds.styledDark, 1, false, false))
        }
    } else {
        // Legacy candidates vary the inverse-ticks flag rather than contrast; all have
        // indicatorFlag false.
        ThemeSpec.pickBestTheme(context, ThemeSpec(ThemeResIds.legacyLight, 0, false, false),
            ThemeSpec(ThemeResIds.legacyDark, 1, false, false),
            ThemeSpec(ThemeResIds.legacyLightInverseTicks, 0, true, false),
            ThemeSpec(ThemeResIds.legacyDarkInverseTicks, 1, true, false))
    }
}

fun getOverlayNames(): String {
    var result = ""
    for (overlay in getThemeOverlays()) {
        // Codes follow list order, so fonts plus inverse ticks give "PI", and no overlays give an
        // empty string.
        result += overlay.code()
    }
    return result
}

fun getThemeOverlays(): List<ThemeOverlay> {
    val result: MutableList<ThemeOverlay> = ArrayList()
    // Non-styled themes get no overlays at all.
    if (AppFeatures.isStyledTheme()) {
        if (!AppSettings.instance.isSystemFonts) {
            val fontsResId = if (AppFeatures.isFlavorTheme()) {
                if (AppFeatures.isSubFlavorTheme()) {
                    ThemeResIds.subFlavorFonts
                } else {
                    ThemeResIds.flavorFonts
                }
            } else {
                ThemeResIds.styledFonts
            }
            result.add(ThemeOverlay('P', fontsResId))
        }
        // Inverse ticks needs both config support and the user setting, the same test ThemeSpec
        // uses for its colour flag.
        if (AppContext.instance().config().supportsInverseTicks() && AppSettings.instance.isInverseTicksColorSchema) {
            result.add(ThemeOverlay('I', ThemeResIds.inverseTicks))
        }
    }
    return result
}

fun isDarkMode(context: Context): Boolean = getDarkModeSetting(context) == 1

fun getThemeName(context: Context): String = if (isDarkMode(context)) "dark" else "light"
