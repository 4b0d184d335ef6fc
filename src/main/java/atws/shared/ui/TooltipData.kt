package atws.shared.ui

/**
 * What a tooltip shows by its anchor: a title, a text and a button, with the actions of the text
 * (primary) and of the button (secondary), or, button only, the primary action on the button.
 */
class TooltipData(
    private val anchorId: Int,
    private val primaryText: String?,
    private val secondaryText: String?,
    private val buttonText: String?,
    private val placement: Int,
    private val buttonOnly: Boolean,
    private val secondaryAction: (() -> Unit)?,
    private val primaryAction: (() -> Unit)?,
    private val contentDescription: String?,
    private val title: String? = null
) {
    fun anchorId(): Int = anchorId
    fun title(): String? = title
    fun primaryText(): String? = primaryText
    fun secondaryText(): String? = secondaryText
    fun buttonText(): String? = buttonText
    fun placement(): Int = placement
    fun isButtonOnly(): Boolean = buttonOnly
    fun primaryAction(): (() -> Unit)? = primaryAction
    fun secondaryAction(): (() -> Unit)? = secondaryAction
    fun contentDescription(): String? = contentDescription
}
