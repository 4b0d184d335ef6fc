package storage;

/**
 * An entry of a stored setting, by its key.
 */
public class StoredEntry {
}
