package marketdata

/**
 * The market data fields by name: marketdata.MarketDataFields.
 */
typealias MarketDataField = MarketDataFields

/**
 * The fields a record's listener asks for: mb.MarketDataFieldList.
 */
typealias MarketDataFieldList = mb.MarketDataFieldList
