package theme

import android.app.Activity
import atws.shared.util.applyThemeOverlays
import atws.shared.util.resolveThemeId

/**
 * Gives a screen the theme of the app's theme setting.
 */
object ThemeUtils {
    /**
     * Takes effect for views made after it: call it before the screen's layout, or recreate the
     * screen.
     */
    @JvmStatic
    fun applyTheme(activity: Activity) {
        activity.setTheme(resolveThemeId(activity))
        applyThemeOverlays(activity.theme)
    }
}
