package atws.shared.persistent;

/**
 * The sections of the contract details screen.
 */
public enum CdSection {
    MARKET_DATA, OPTION_MARKET_DATA, LEGS, ORDERS, UNDERLYING
}
