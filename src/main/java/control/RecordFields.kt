package control

import contract.Conid
import contracts.SearchSections

/**
 * The record's fields by name, as the swap reads them: the server's field where it sends one.
 * A record that sends none of a field answers null.
 */
fun Record.conidExchObj(): Conid = Conid(conidExch())

fun Record.listingExchange(): String = field("LISTING_EXCHANGE") ?: ""

fun Record.exchangeOrListingExchange(): String = exchange() ?: listingExchange()

fun Record.underlying(): String? = field("UNDERLYING")

fun Record.companyName(): String? = field("COMPANY_NAME")

fun Record.shortSymbol(): String? = symbol()

fun Record.routingKey(): String? = field("ROUTING_KEY")

fun Record.bboExchangeKeys(): String? = field("BBO_EXCHANGE_KEYS")

fun Record.mktDataAvailability(): String? = marketDataAvailability()

fun Record.halted(): Boolean = "halted".equals(field("CONTRACT_STATE"))

fun Record.formattedPosition(): String? = field("POSITION")

fun Record.independentPosition(): String? = field("POSITION")

fun Record.formattedIndependentPosition(): String? = field("POSITION")

fun Record.lastPrice(): String? = getLastPrice()

fun Record.midPrice(): String? = field("MID_PRICE")

fun Record.markPrice(): String? = field("MARK_PRICE")

fun Record.secTypeObj(): SearchSections = SearchSections.fromString(secType())

/**
 * A record of a security type that can't be swapped opens an empty swap.
 */
fun Record.isSwapExcluded(): Boolean = !SearchSections.isSwapSupported(secTypeObj())

/**
 * The contract of a swappable type is the one the swap sells; the swap's primary side then checks
 * that the account holds it.
 */
fun Record.isSwapSource(): Boolean = !isSwapExcluded()

/**
 * Whether the session shows more than one account.
 */
class AccountsInfo(private val accounts: List<account.Account>?) {
    fun isSingleAccount(): Boolean = accounts == null || accounts.size <= 1
}

fun AppContext.accountsInfo(): AccountsInfo = AccountsInfo(accounts())
