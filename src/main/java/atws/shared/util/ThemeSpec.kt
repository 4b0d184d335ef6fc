/*
 * Describes a candidate theme by resource id, night mode (0 light, 1 dark), inverse-ticks colour
 * flag and increased-contrast flag, and picks the candidate that best fits current settings. Each
 * candidate earns one point per matching attribute, so scores run from 0 to 3. The earliest
 * candidate with the highest score wins, and a score of 3 stops the search.
 */
package atws.shared.util

import android.content.Context
import atws.shared.persistent.AppSettings
import control.AppContext
import control.AppFeatures

class ThemeSpec(val themeResId: Int, val nightMode: Int, val colorFlag: Boolean, val indicatorFlag: Boolean = false) {
    companion object {

        @JvmStatic
        fun pickBestTheme(context: Context, vararg themes: ThemeSpec): Int {
            return findBestMatch(context, *themes)
        }

        fun findBestMatch(context: Context, vararg themes: ThemeSpec): Int {
            // 0 is light, 1 is dark
            val currentNightMode =
                if (AppFeatures.isStyledTheme() && AppFeatures.isLightThemeForced()) {
                    0
                } else {
                    getDarkModeSetting(context)
                }
            val hasColor = AppContext.instance().config().supportsInverseTicks() && AppSettings.instance.isInverseTicksColorSchema
            val hasIndicator = AppSettings.instance.isIncreasedContrast
            // The first candidate is the result if none scores above 0; calling with no candidates
            // throws NoSuchElementException from first().
            var best = themes.first()
            var score = 0
            for (theme in themes) {
                // Example: dark mode, no inverse ticks and contrast on make flavorDarkContrast (1,
                // false, true) score 3.
                val newScore = (if (currentNightMode == theme.nightMode) 1 else 0) + (if (hasColor == theme.colorFlag) 1 else 0) + (if (hasIndicator == theme.indicatorFlag) 1 else 0)
                // A strict comparison keeps the earlier candidate on a tie, so list order sets
                // priority.
                if (newScore > score) {
                    best = theme
                    score = newScore
                    if (score == 3) {
                        break
                    }
                }
            }
            return best.themeResId
        }
    }
}
