package startup

import control.AppContext

/**
 * Asks the server after a login for one kind of the account's data and keeps the answer.
 */
open class DataLoader(private val kind: String) {
    @Volatile
    var data: Map<String, String> = emptyMap()
        private set

    fun load() {
        AppContext.instance().sendRequest(linkedMapOf("type" to kind)) { response -> data = response.data() }
    }
}

object AccountDataLoader : DataLoader("accounts")

object QuoteDataLoader : DataLoader("quotes")

object OrderDataLoader : DataLoader("orders")

object AlertDataLoader : DataLoader("alerts")
