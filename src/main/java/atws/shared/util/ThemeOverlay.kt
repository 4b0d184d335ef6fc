package atws.shared.util

/**
 * A style laid over the app's theme, named by a one-letter code.
 */
class ThemeOverlay(private val code: Char, private val styleResId: Int) {
    fun code(): Char = code

    fun styleResId(): Int = styleResId
}
