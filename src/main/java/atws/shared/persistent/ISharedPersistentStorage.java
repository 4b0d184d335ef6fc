/*
 * Declares the device-wide storage contract, with no state or logic of its own; implementations
 * choose how each value is kept. Many methods pair a setter with a getter, such as setTimeZone
 * with getTimeZone and setQuotesPageIndex with getQuotesPageIndex. Several methods also hand out
 * whole stores, either NamedStorage or PersistentStorage2, for callers to use directly.
 */
package atws.shared.persistent;

import atws.shared.app.ConmanConnection;
import atws.shared.ui.PricePanelSettings;

import cache.ContractCacheEntry;
import quotedata.Quote;

import java.util.List;
import java.util.Map;

/**
 * The device-wide storage: what every user of the app shares.
 */
public interface ISharedPersistentStorage {
    boolean isNotResetQuotes();

    void saveFeatureIntro();

    DataAvailabilityItem findDataAvailability(String realmName, String secType);

    PermanentStorage getPermanentStorage();

    void setDataAvailability(String realmName, String secType, boolean allowed);

    void setSecondFactorSmsDialog(int value);

    NamedStorage getSstStorageApi();

    void clearContractCache();

    String getConmanSslStatus();

    void addMessage(String messageId);

    boolean hasMessage(String messageId);

    PricePanelSettings.State getPricePanelState();

    NamedStorage getStStorageApi();

    void logout();

    String getTimeZone();

    void setTimeZone(String timeZoneId);

    void setPricePanelState(PricePanelSettings.State state);

    void logAvailabilityAccepted();

    void addDialog(String key);

    /**
     * The Runnable given here, and to saveQuotesIfChanged, goes to the implementation, which
     * decides when or whether it runs.
     */
    void saveQuotes(List<Quote> newQuotes, Runnable onSave);

    /**
     * This Map is raw here and in getMiscUrlsMap, so the compiler does not check its key and value
     * types.
     */
    void saveMiscUrls(Map urls);

    void setQuotesPageIndex(int quotesPageIndex);

    void saveDataAvailability();

    int getQuotesPageIndex();

    Map getMiscUrlsMap();

    /**
     * Entries are written with an account id and a host, but getConmanSslEntry reads them back by
     * host alone.
     */
    void updateConmanSslStatus(long accountId, String host, ConmanConnection.SslStatus status);

    int getSecondFactorSmsDialog();

    PersistentStorage2 getStorage();

    NamedStorage getTstStorageApi();

    boolean isReadOnlyUsernameSet();

    ConmanSslStatusStore.ConmanSslStatusEntry getConmanSslEntry(String host);

    void saveMessages();

    void clearResetQuotes();

    ContractCacheEntry getContractInfo(String conid);

    boolean hasDialog(String messageId);

    String getMessage(String messageId);

    void saveQuotesIfChanged(Runnable onSave);

    boolean isDataAvailabilityAllowed(String exchange, String secType);

    List<Quote> getQuotes();

    void resetUser();

    void putMessage(String messageId, String messageGuid);

    boolean isDemoEnabled();
}
