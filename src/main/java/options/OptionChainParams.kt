package options

/**
 * What the option chain opens: the underlying's conid, and whether its settings show first.
 */
data class OptionChainParams(val conid: String, val openSettings: Boolean) {
    companion object {
        fun create(conid: String, openSettings: Boolean) = OptionChainParams(conid, openSettings)
    }
}
