/*
 * Declares the base persistence contract that both settings interfaces extend. It covers loading,
 * synchronously or with a completion callback, a dirty check, flush and clear, string key-value
 * access, SavedItem lists with an item limit, and StoredEntry lookup by key.
 */
package atws.shared.persistent;

import java.util.List;
import java.util.Map;

import storage.StoredEntry;

public interface PersistentStorage {
    boolean isDirty();

    void putValues(Map<String, String> values);

    void load();

    boolean isStorageEmpty();

    void saveItems(List<SavedItem> items, Runnable onDone);

    void setItemLimit(int limit);

    int getItemLimit();

    void clear();

    StoredEntry findStoredEntry(String key);

    void flush();

    void loadAsync(Runnable onDone);

    Map<String, String> getValues();

    List<SavedItem> getItems();
}
