package atws.impact.search.scanner

/**
 * A simplified scanner: the name its saved selection is stored under, the server's filter set and
 * the server's scanner that runs with the chosen filters.
 */
internal enum class ScannerType(val m_name: String, val m_filtersFixId: String, val m_instrumentsFixId: String) {
    STOCKS("stocks", "STK", "STK_MOST_ACTIVE")
}
