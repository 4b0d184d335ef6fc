package atws.activity.exercise

/**
 * The filters of the option exercise list.
 */
enum class OptionFilter(val id: String) {
    ALL("all");

    companion object {
        val default: OptionFilter
            get() = ALL
    }
}
