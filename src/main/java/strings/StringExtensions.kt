package strings

/**
 * The text is there and not empty.
 */
fun String?.isNotNullOrEmpty(): Boolean = !this.isNullOrEmpty()
