/*
 * Sends an initial order-rules request for a conid in the current account. On the UI thread, it
 * passes the answer to each listener whose conidEx equals the requested one. An answer with an
 * orderTypes field becomes an OrderRulesResponse; any other goes to onRulesFailed with its text
 * field, which may be null. The copy-on-write list lets listeners be added or removed while an
 * answer is being delivered.
 */
package rules

import android.app.Activity
import atws.shared.app.BaseTwsPlatform
import contract.Conid
import contracts.SearchSections
import control.AppContext
import orders.OrderRulesResponse
import orders.OrderRulesType
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Asks the server for the order rules of a contract in the current account; the listeners of
 * that contract hear the rules, or the server's reason when it has none.
 */
object OrderRulesRequester {

    interface Listener {
        fun conidEx(): String
        fun onRules(response: OrderRulesResponse)
        fun onRulesFailed(reason: String?)
    }

    private val m_listeners = CopyOnWriteArrayList<Listener>()

    @JvmStatic
    fun addListener(listener: Listener) {
        // A listener already present is not added again, so it hears each answer once.
        m_listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeListener(listener: Listener) {
        m_listeners.remove(listener)
    }

    @JvmStatic
    fun request(activity: Activity?, conid: Conid, secType: SearchSections) {
        // With no current account the call returns at once, and no listener hears anything.
        val account = AppContext.instance().currentAccount() ?: return
        val request = linkedMapOf(
            "type" to "orderRules",
            "account" to account.accountId,
            "conid" to Conid.getType(conid.conidEx()).toString(),
            "side" to "S",
            "rulesType" to OrderRulesType.INITIAL.name
        )
        AppContext.instance().sendRequest(request) { response ->
            val data = response.data()
            BaseTwsPlatform.runOnUiThread {
                for (listener in m_listeners) {
                    if (listener.conidEx() == conid.conidEx()) {
                        if (data.containsKey("orderTypes")) listener.onRules(OrderRulesResponse(OrderRulesType.INITIAL, JSONObject(data))) else listener.onRulesFailed(data["text"])
                    }
                }
            }
        }
    }
}
