package atws.shared.orders.swap

import account.Account
import contract.Conid
import control.AppContext
import control.Record
import control.RecordListener
import marketdata.MarketDataFields
import mb.MarketDataFieldList
import orders.OrderRulesResponse
import rules.OrderRulesRequester
import swap.SwapRecordData
import text.StringUtils
import utils.AppLogger

/**
 * One side of a swap: the contract's market data and its order rules in the account. It is loading
 * until both came and its checks (validateRecordData) pass; a failed check or the server's refusal
 * of the rules fails it.
 */
abstract class SwapContractController(private val conidEx: String, private val account: Account?) : RecordListener, OrderRulesRequester.Listener {

    enum class LoadingState { LOADING, LOADED, FAILED }

    /**
     * The contract as the sheet shows and orders it.
     */
    inner class ContractData {
        fun conid(): String = Conid.getType(conidEx).toString()
        fun conidex(): String = conidEx
        fun symbol(): String? = m_recordData.getShortSymbol()
        fun displaySymbol(): String? = m_recordData.getShortSymbol() ?: conid()
        fun companyName(): String? = m_recordData.getCompanyName()
        fun lastPrice(): String? = m_recordData.getLastPriceValue()
        fun position(): String? = m_recordData.getPosition()
        fun fundFamilyConidex(): String? = null
    }

    private val m_recordData = SwapRecordData()
    private val m_contractData = ContractData()
    private val m_record: Record = AppContext.instance().getRecord(Conid(conidEx))
    private var m_rules: OrderRulesResponse? = null
    private var m_rulesError: String? = null
    private var m_error: String? = null
    private var m_state = LoadingState.LOADING

    abstract fun onModelChanged()

    /**
     * The base check: the server's refusal of the contract's rules.
     */
    open fun validateRecordData(recordData: SwapRecordData, response: OrderRulesResponse?): String? = m_rulesError

    /**
     * The contract's data and its rules came.
     */
    open fun isContractLoaded(logIfNot: Boolean): Boolean {
        val loaded = m_rules != null && m_recordData.getSecTypeValue() != null && StringUtils.isNotEmpty(m_recordData.getShortSymbol())
        if (!loaded && logIfNot) {
            AppLogger.log("isContractLoaded: not loaded. $conidEx rules=${m_rules != null}, data=$m_recordData")
        }
        return loaded
    }

    fun getConidEx(): String = conidEx

    fun conidex(): String = conidEx

    fun getConid(): String = m_contractData.conid()

    fun getAccount(): Account? = account

    fun getRecordData(): SwapRecordData = m_recordData

    fun getContractDetails(): Record = m_record

    fun getLoadingState(): LoadingState = m_state

    /**
     * Why the side failed; null while it loads or once loaded.
     */
    fun getError(): String? = m_error

    fun orderRules(): OrderRulesResponse? = m_rules

    fun contractData(): ContractData = m_contractData

    override fun conidEx(): String = conidEx

    fun start() {
        OrderRulesRequester.addListener(this)
        resume()
    }

    fun resume() {
        m_record.subscribe(this, false)
    }

    fun pause() {
        m_record.unsubscribe(this, false)
    }

    override fun getFieldList(): MarketDataFieldList = MarketDataFieldList(MarketDataFields.SYMBOL, MarketDataFields.LAST_PRICE,
        MarketDataFields.SEC_TYPE, MarketDataFields.EXCHANGE, MarketDataFields.COMPANY_NAME, MarketDataFields.LISTING_EXCHANGE, MarketDataFields.CONTRACT_STATE)

    override fun onRecordUpdate(record: Record) {
        m_recordData.updateContractData(record)
        m_recordData.updatePrices(record)
        update()
    }

    /**
     * The rules carry the account's position in the contract: the side's position fields.
     */
    override fun onRules(response: OrderRulesResponse) {
        m_rules = response
        m_rulesError = null
        val position = formatPosition(response.rules.position())
        m_recordData.position = position
        m_recordData.formattedPosition = position
        m_recordData.independentPosition = position
        m_recordData.formattedIndependentPosition = position
        update()
    }

    override fun onRulesFailed(reason: String?) {
        m_rulesError = reason ?: "No order rules for $conidEx"
        m_state = LoadingState.FAILED
        m_error = m_rulesError
        onModelChanged()
    }

    private fun update() {
        if (m_state == LoadingState.FAILED || !isContractLoaded(false)) {
            onModelChanged()
            return
        }
        m_error = validateRecordData(m_recordData, m_rules)
        m_state = if (m_error == null) LoadingState.LOADED else LoadingState.FAILED
        if (m_error != null) {
            AppLogger.log("Swap side $conidEx refused: $m_error")
        }
        onModelChanged()
    }

    private fun formatPosition(position: Double): String =
        if (position == Math.rint(position)) position.toLong().toString() else position.toString()
}
