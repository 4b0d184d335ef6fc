package trades

/**
 * The orders of the trades list.
 */
enum class TradeSortMethod(val id: String) {
    TIME("time");

    companion object {
        val default: TradeSortMethod
            get() = TIME
    }
}
