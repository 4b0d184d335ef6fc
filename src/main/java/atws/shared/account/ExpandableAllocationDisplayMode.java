package atws.shared.account;

/**
 * What the account chooser is for.
 */
public enum ExpandableAllocationDisplayMode {
    PRIMARY_CHOOSER, PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT
}
