package atws.shared.columnchooser

/**
 * The column chooser's styles: the colours depend on the theme, the contrast and the tick colours,
 * so the listeners redraw when one of them changes.
 */
object ColumnChooserSettings {
    private val listeners = mutableListOf<Runnable>()

    fun addListener(listener: Runnable) {
        listeners.add(listener)
    }

    fun onStyleChanged() {
        listeners.toList().forEach { it.run() }
    }
}
