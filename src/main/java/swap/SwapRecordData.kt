/*
 * Mutable snapshot of one contract's identity, descriptive fields, prices and positions, filled
 * from Record updates. updateContractData and updatePrices merge rather than replace: a null from
 * the record keeps the earlier value, so data builds up across partial updates. The getters serve
 * RecordInfo and RecordValues callers and the swap controllers, which read the security type and
 * position strings for validation and load checks. Fields are @JvmField, so Java code reads and
 * writes them directly as well.
 */
package swap

import text.StringUtils

import control.Record
import control.RecordInfo
import control.RecordValues
import control.*

import contract.Conid
import contracts.SearchSections

class SwapRecordData : RecordInfo, RecordValues {

    // set by updateContractData
    @JvmField var conid: Int? = null
    /**
     * Raw conidExch string, while conidExchObj holds the parsed Conid object; both are set from
     * the record on every updateContractData call.
     */
    @JvmField var conidExch: String? = null
    @JvmField var conidExchObj: Conid? = null
    /**
     * Starts empty, not null, and is overwritten only by a non-empty value, so a later empty
     * string from the record never clears an earlier one.
     */
    @JvmField var exchangeOrListingExchange = ""
    @JvmField var listingExchange = ""
    @JvmField var underlying: String? = null
    @JvmField var companyName: String? = null
    @JvmField var shortSymbol: String? = null
    /**
     * Parsed with SearchSections.fromString; it is kept unchanged when the record has no security
     * type.
     */
    @JvmField var secType: SearchSections? = null
    @JvmField var routingKey: String? = null
    @JvmField var bboExchangeKeys: String? = null
    @JvmField var mktDataAvailability: String? = null
    /**
     * Unlike the other fields, it is overwritten on every updateContractData call, so it always
     * reflects the latest record.
     */
    @JvmField var halted: Boolean = false

    // prices
    @JvmField var lastPrice: String? = null
    @JvmField var close: String? = null
    @JvmField var markPrice: String? = null
    @JvmField var midPrice: String? = null
    /**
     * The raw and formatted position and independent position; PrimaryContractController counts
     * the contract as loaded only when all four are non-empty.
     */
    @JvmField var position: String? = null
    @JvmField var formattedPosition: String? = null
    @JvmField var independentPosition: String? = null
    @JvmField var formattedIndependentPosition: String? = null

    /**
     * conid, conidExch and conidExchObj are assigned unconditionally, and conid is read through
     * record.conidExchObj().conid(), so this assumes the record carries a Conid object.
     */
    fun updateContractData(record: Record) {
        conid = record.conidExchObj().conid()
        conidExch = record.conidExch()
        conidExchObj = record.conidExchObj()
        val e = record.exchangeOrListingExchange()
        // Only non-empty strings replace the stored value: with "ABC" stored, a record giving ""
        // leaves "ABC" in place.
        if (StringUtils.isNotEmpty(e)) {
            exchangeOrListingExchange = e
        }
        val le = record.listingExchange()
        if (StringUtils.isNotEmpty(le)) {
            listingExchange = le
        }
        if (record.underlying() != null) {
            underlying = record.underlying()
        }
        if (record.companyName() != null) {
            companyName = record.companyName()
        }
        if (record.shortSymbol() != null) {
            shortSymbol = record.shortSymbol()
        }
        record.secType()?.let { secType = SearchSections.fromString(it) }
        if (record.routingKey() != null) {
            routingKey = record.routingKey()
        }
        if (record.bboExchangeKeys() != null) {
            bboExchangeKeys = record.bboExchangeKeys()
        }
        if (record.mktDataAvailability() != null) {
            mktDataAvailability = record.mktDataAvailability()
        }
        // Assigned without a null check, so a record with halted false clears an earlier halted
        // state.
        halted = record.halted()

        // Positions merge the same way as the rest. Once set, a position is never reset by a
        // record that lacks it, so a later update cannot make the primary contract look unloaded.
        if (record.position() != null) {
            position = record.position()
        }
        if (record.formattedPosition() != null) {
            formattedPosition = record.formattedPosition()
        }
        record.independentPosition()?.let {
            independentPosition = it
        }
        record.formattedIndependentPosition()?.let {
            formattedIndependentPosition = it
        }
    }

    /**
     * Merges the four prices independently. For example, a record carrying only lastPrice leaves
     * close, midPrice and markPrice at their previous values.
     */
    fun updatePrices(record: Record) {
        if (record.lastPrice() != null) {
            lastPrice = record.lastPrice()
        }
        if (record.close() != null) {
            close = record.close()
        }
        if (record.midPrice() != null) {
            midPrice = record.midPrice()
        }
        if (record.markPrice() != null) {
            markPrice = record.markPrice()
        }
    }

    fun getBboExchangeKeys() = bboExchangeKeys

    fun getClose() = close

    /**
     * Interface form of the close price; it returns the same field as getClose.
     */
    override fun close() = close

    override fun getMidPrice() = midPrice

    override fun getLastPrice() = lastPrice

    override fun getMarkPrice() = markPrice

    fun getCompanyName() = companyName

    override fun getSecType() = secType

    /**
     * The interface getter returns the Conid object; getConidExchString returns the raw string
     * form.
     */
    override fun getConidExch(): Conid? = conidExchObj

    fun getConid(): Int? {
        return conid
    }

    fun getConidExchString(): String? {
        return conidExch
    }

    fun getConidExchObj(): Conid? {
        return conidExchObj
    }

    /**
     * Never null: returns the empty string until a non-empty listing exchange arrives, and the
     * same holds for getExchangeOrListingExchange.
     */
    fun getListingExchange(): String = listingExchange

    fun getExchangeOrListingExchange(): String = exchangeOrListingExchange

    fun getFormattedIndependentPosition(): String? {
        return formattedIndependentPosition
    }

    fun getFormattedPosition(): String? {
        return formattedPosition
    }

    fun isHalted(): Boolean {
        return halted
    }

    fun getIndependentPosition(): String? {
        return independentPosition
    }

    fun getLastPriceValue(): String? {
        return lastPrice
    }

    fun getMarkPriceValue(): String? {
        return markPrice
    }

    fun getMidPriceValue(): String? {
        return midPrice
    }

    fun getMktDataAvailability(): String? {
        return mktDataAvailability
    }

    fun getRoutingKey(): String? {
        return routingKey
    }

    fun getPosition(): String? {
        return position
    }

    /**
     * Returns the same value as getSecType; both controllers call this one during validation.
     */
    fun getSecTypeValue(): SearchSections? {
        return secType
    }

    fun getShortSymbol(): String? {
        return shortSymbol
    }

    fun getUnderlying(): String? {
        return underlying
    }

    /**
     * Text form for logging; listingExchange and routingKey are not part of it.
     */
    override fun toString(): String {
        return "SwapRecordData(conid=$conid, conidExch=$conidExch, conidExchObj=$conidExchObj, exchangeOrListingExchange=$exchangeOrListingExchange, underlying=$underlying, companyName=$companyName, shortSymbol=$shortSymbol, secType=$secType, bboExchangeKeys=$bboExchangeKeys, mktDataAvailability=$mktDataAvailability, halted=$halted, lastPrice=$lastPrice, close=$close, markPrice=$markPrice, midPrice=$midPrice, position=$position, formattedPosition=$formattedPosition, independentPosition=$independentPosition, formattedIndependentPosition=$formattedIndependentPosition)"
    }
}
