package atws.shared.ui.component;

/**
 * How a text of the account shows: as it is, or hidden in the privacy mode.
 */
public enum PrivacyDisplayMode {
    NORMAL, HIDE
}
