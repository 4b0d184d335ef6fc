/*
 * Declares the application-level settings contract on top of PersistentStorage: string entries
 * addressed by key, a settings version, allowed flags per security type and exchange pair, SSL
 * status records keyed by string, the display mode and last account, and three SettingsBlock
 * accessors, plus save, reload and reset operations.
 */
package atws.shared.persistent;

import atws.shared.app.ConmanConnection;
import atws.shared.ui.DisplayOptions;

import java.util.Map;

public interface AppPersistentSettings extends PersistentStorage {
    void save();

    /**
     * Takes the same security type and exchange pair as setDataAvailability and isDataAllowed, and
     * returns the DataAvailabilityItem type that holds those three fields.
     */
    DataAvailabilityItem getDataAvailability(String secType, String exchange);

    StorageExtras getStorageExtras();

    void setDataAvailability(String secType, String exchange, boolean allowed);

    void setSettingsVersion(int version);

    SettingsBlock getSettingsBlock();

    String getLastAccount();

    void setLastAccount(String account);

    boolean hasEntry(String key);

    DisplayOptions.Mode getDisplayMode();

    SettingsBlock getExtraSettingsBlock();

    void clearDataAvailability();

    String getStoredSummary();

    void removeEntry(String key);

    void setDisplayMode(DisplayOptions.Mode mode);

    void resetSettings();

    void addEntry(String key);

    void putAll(Map values);

    void clearConmanSslStatus();

    Map getAll();

    void updateConmanSslStatus(long timestamp, String key, ConmanConnection.SslStatus status);

    int getSettingsVersion();

    SettingsBlock getDefaultSettingsBlock();

    boolean isLoaded();

    ConmanSslStatusStore.ConmanSslStatusEntry getConmanSslStatus(String key);

    void reload();

    boolean isEntryAllowed(String key);

    String getEntry(String key);

    boolean isDataAllowed(String secType, String exchange);

    void clearEntries();

    void putEntry(String key, String value);
}
