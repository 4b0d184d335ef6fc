package atws.shared.ui.component;

/**
 * How a text of the account shows: as it is.
 */
public enum PrivacyDisplayMode {
    NORMAL
}
