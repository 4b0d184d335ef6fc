package atws.shared.selectcontract;

/**
 * Where the contract search goes with the chosen contract.
 */
public enum RedirectTarget {
    OPTIONS, OPTIONS_WIZARD, BOOK_TRADER, TAX_OPTIMIZER
}
