package atws.shared.ccpcloud;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ccpcloud.CloudPage;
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
     * The numeric id of the watchlist of that name, or -1.
     */
    public static synchronized int findIdByName(String name) {
        for (CloudPage page : s_watchlists.values()) {
            if (page.name() != null && page.name().equals(name)) {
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
     * Adds an empty watchlist of that name under the next free numeric id, then runs onAdded.
     */
    public static void addWatchlist(String name, String tempName, boolean predefined, Runnable onAdded) {
        synchronized (WatchlistToCcpStorageMgr.class) {
            int id = 1;
            while (s_watchlists.containsKey(Integer.toString(id))) {
                id++;
            }
            s_watchlists.put(Integer.toString(id), new quotedata.QuotePage(Integer.toString(id), name,
                    atws.shared.activity.quotes.QuotePageType.WATCHLIST, predefined, new java.util.ArrayList<>()));
            AppLogger.debug("Cloud: watchlist " + name + " added as " + tempName);
        }
        onAdded.run();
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
