package atws.shared.ccpcloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import atws.shared.activity.quotes.QuotePageType;
import atws.shared.persistent.UserPersistentStorage;
import ccpcloud.CloudPage;
import quotedata.QuotePage;
import utils.AppLogger;

/**
 * The user's watchlists and scanners in the cloud storage, by page id.
 */
public class WatchlistToCcpStorageMgr {
    private static final Map<String, CloudPage> s_watchlists = new LinkedHashMap<>();
    private static final Map<String, CloudPage> s_scanners = new LinkedHashMap<>();

    /**
     * @param onUpgrade the pages are uploaded because the app was upgraded.
     */
    public static synchronized void saveWatchlists(List<CloudPage> pages, boolean onUpgrade) {
        AppLogger.debug("Cloud: saving " + pages.size() + " watchlists" + (onUpgrade ? " on upgrade" : ""));
        put(s_watchlists, pages);
    }

    public static synchronized void saveScanners(List<CloudPage> pages) {
        put(s_scanners, pages);
    }

    public static synchronized void deleteWatchlists(List<CloudPage> pages) {
        remove(s_watchlists, pages);
    }

    public static synchronized void deleteScanners(List<CloudPage> pages) {
        remove(s_scanners, pages);
    }

    /**
     * The numeric id of the user's watchlist of that name, or -1.
     */
    public static synchronized int findIdByName(String name) {
        for (CloudPage page : userPages()) {
            if (page.type() == QuotePageType.WATCHLIST && page.name() != null && page.name().equals(name)) {
                try {
                    return Integer.parseInt(page.id());
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Adds an empty watchlist of that name to the user's quote pages under the next free numeric
     * id, then runs onAdded.
     */
    public static void addWatchlist(String name, String tempName, boolean predefined, Runnable onAdded) {
        QuotePage page = new QuotePage(nextPageId(), name, QuotePageType.WATCHLIST, predefined, new ArrayList<>());
        synchronized (WatchlistToCcpStorageMgr.class) {
            s_watchlists.put(page.id(), page);
        }
        AppLogger.debug("Cloud: watchlist " + name + " added as " + tempName);
        List<QuotePage> pages = new ArrayList<>(userPages());
        pages.add(page);
        UserPersistentStorage.getInstance().saveQuotePages(pages, onAdded);
    }

    /**
     * The lowest numeric id that none of the user's quote pages has.
     */
    public static synchronized String nextPageId() {
        int id = 1;
        while (userPages().contains(new QuotePage(Integer.toString(id), null, QuotePageType.WATCHLIST, false, new ArrayList<>()))) {
            id++;
        }
        return Integer.toString(id);
    }

    private static List<QuotePage> userPages() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        return storage == null ? new ArrayList<>() : storage.getQuotePages();
    }

    private static void put(Map<String, CloudPage> store, List<CloudPage> pages) {
        for (CloudPage page : pages) {
            store.put(page.id(), page);
        }
    }

    private static void remove(Map<String, CloudPage> store, List<CloudPage> pages) {
        for (CloudPage page : pages) {
            store.remove(page.id());
        }
    }
}
