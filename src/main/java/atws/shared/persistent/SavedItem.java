package atws.shared.persistent;

/**
 * An item of a storage's limited list.
 */
public class SavedItem {
}
