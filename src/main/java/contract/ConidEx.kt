package contract

/**
 * A contract id with its exchange, "265598@SMART": contract.Conid.
 */
typealias ConidEx = Conid
