/*
 * Keeps one process-wide list of recurring investment ids and a pending count. They are filled
 * from a server response and cleared on disconnect. onLoggedIn sends the request; its callback
 * replaces the list under a lock on the list, then notifies state listeners before count
 * listeners. refresh calls onLoggedIn whenever the user is logged in. attachActivity and register
 * call it only while logged in and while nothing has loaded yet.
 */
package atws.shared.recurringinvestment;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import account.RecurringInvestmentListener;
import control.AppContext;

/**
 * The user's recurring investments, asked of the server at each login and forgotten when the
 * session drops.
 */
public class RecurringInvestmentManager {
    private static final RecurringInvestmentManager INSTANCE = new RecurringInvestmentManager();

    private final List<String> m_investments = new ArrayList<>();
    /**
     * The element type is account.RecurringInvestmentListener, from the import. The shared
     * interface of the same name extends it, so it can be added here. Copy-on-write lets listeners
     * be added or removed while a notification loop iterates.
     */
    private final List<RecurringInvestmentListener> m_listeners = new CopyOnWriteArrayList<>();
    private final List<RecurringInvestmentStateListener> m_stateListeners = new CopyOnWriteArrayList<>();
    private final List<atws.shared.activity.base.SubscriptionKey> m_screens = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so readers outside the lock, such as isLoaded and pendingCount, see the latest
     * values written inside it.
     */
    private volatile boolean m_loaded;
    private volatile int m_pending;

    public static RecurringInvestmentManager instance() {
        return INSTANCE;
    }

    public static RecurringInvestmentManager getInstance() {
        return INSTANCE;
    }

    public void onLoggedIn(Context context) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "recurring");
        // register calls this method with a null context.
        AppContext.instance().sendRequest(request, response -> {
            synchronized (m_investments) {
                // The list is cleared before parsing, so a response without investments leaves it
                // empty rather than keeping the old ids.
                m_investments.clear();
                String list = response.data().get("investments");
                if (list != null && !list.isEmpty()) {
                    // Splits on commas: "A,B" gives a count of 2, while "A,,B" keeps an empty
                    // middle id and gives 3.
                    for (String investment : list.split(",")) {
                        m_investments.add(investment);
                    }
                }
                String pending = response.data().get("pending");
                // A missing pending field means 0. A non-numeric one makes parseInt throw
                // NumberFormatException inside the callback, after the list has been replaced but
                // before m_loaded is set.
                m_pending = pending == null ? 0 : Integer.parseInt(pending);
                m_loaded = true;
            }
            // Listeners run after the lock is released, so a listener on this thread can call
            // getRecurringCount or investments without waiting on it.
            for (RecurringInvestmentStateListener listener : m_stateListeners) {
                listener.onRecurringStateChanged();
            }
            for (RecurringInvestmentListener listener : m_listeners) {
                listener.onRecurringCountChanged();
            }
        });
    }

    public void onDisconnected() {
        // Resets to the logged-out state, then notifies both listener groups in the same order as
        // a load does.
        synchronized (m_investments) {
            m_investments.clear();
            m_pending = 0;
            m_loaded = false;
        }
        for (RecurringInvestmentStateListener listener : m_stateListeners) {
            listener.onRecurringStateChanged();
        }
        for (RecurringInvestmentListener listener : m_listeners) {
            listener.onRecurringCountChanged();
        }
    }

    /**
     * A screen that shows the investments is up: they are asked for, unless they came already.
     */
    public void attachActivity(Activity activity) {
        // No request goes out while logged out, and a load that has already arrived is not asked
        // for again.
        if (!m_loaded && AppContext.instance().isLoggedIn()) {
            onLoggedIn(activity);
        }
    }

    /**
     * Asks the server for the investments again.
     */
    public void refresh(Context context) {
        if (AppContext.instance().isLoggedIn()) {
            onLoggedIn(context);
        }
    }

    /**
     * The server answered since the login.
     */
    public boolean isLoaded() {
        return m_loaded;
    }

    /**
     * The account may invest recurringly: its features name "recurring".
     */
    public boolean isEnabled() {
        // When the features are null, the account reads as not enabled.
        return AppContext.instance().getAccountFeatures() != null && AppContext.instance().getAccountFeatures().has("recurring");
    }

    public int getRecurringCount() {
        synchronized (m_investments) {
            return m_investments.size();
        }
    }

    /**
     * The investments whose next order waits to be placed.
     */
    public int pendingCount() {
        // Read without the lock; volatile makes the latest assignment visible.
        return m_pending;
    }

    public void addListener(RecurringInvestmentListener listener) {
        m_listeners.add(listener);
    }

    public void removeListener(RecurringInvestmentListener listener) {
        m_listeners.remove(listener);
    }

    public void addStateListener(RecurringInvestmentStateListener listener) {
        m_stateListeners.add(listener);
    }

    public void removeStateListener(RecurringInvestmentStateListener listener) {
        m_stateListeners.remove(listener);
    }

    /**
     * A screen that places orders is up: the investments are asked for, unless they came already.
     */
    public void register(atws.shared.activity.base.SubscriptionKey key) {
        m_screens.add(key);
        if (!m_loaded && AppContext.instance().isLoggedIn()) {
            onLoggedIn(null);
        }
    }

    public void unregister(atws.shared.activity.base.SubscriptionKey key) {
        m_screens.remove(key);
    }

    public List<String> investments() {
        synchronized (m_investments) {
            // Returns a copy taken under the lock, so callers can iterate it while a response
            // replaces the list.
            return new ArrayList<>(m_investments);
        }
    }
}
