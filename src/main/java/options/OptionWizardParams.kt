package options

/**
 * What the option wizard opens: the conid, the security type of its legs and the symbol.
 */
data class OptionWizardParams(val conid: String, val legSecType: String?, val symbol: String?)
