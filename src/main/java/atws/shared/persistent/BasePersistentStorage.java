package atws.shared.persistent;

/**
 * What the device-wide and the per-user storages share.
 */
public abstract class BasePersistentStorage {
    /**
     * True for the storage of the logged-in user.
     */
    public boolean isUserStorage() {
        return false;
    }

    /**
     * Writes the table layouts.
     */
    public abstract void saveLayouts();
}
