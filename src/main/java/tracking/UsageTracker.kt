package tracking

/**
 * Counts the app's use in this run: the logins.
 */
object UsageTracker {
    var logins = 0
        private set

    fun onLoggedIn() {
        logins++
    }
}
