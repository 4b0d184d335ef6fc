package atws.shared.persistent;

/**
 * The extras kept beside the app's settings.
 */
public class StorageExtras {
}
