package account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import control.AppContext;
import message.ResponseMessage;
import text.StringUtils;

/**
 * The allocation groups of an advisor's accounts, from the login answer's "allocations" field
 * (names joined by commas).
 */
public class AllocationDataHolder {
    private static volatile AllocationDataHolder s_session;
    private static final List<AllocationChangeListener> s_listeners = new CopyOnWriteArrayList<>();

    private final List<String> m_groups = new ArrayList<>();

    public AllocationDataHolder(ResponseMessage response) {
        String groups = response.data().get("allocations");
        if (StringUtils.isNotEmpty(groups)) {
            m_groups.addAll(Arrays.asList(groups.split(",")));
        }
    }

    public List<String> groups() {
        return m_groups;
    }

    /**
     * The groups of the login become the session's (none for null); the subscribed listeners hear
     * of it.
     */
    public static void session(AllocationDataHolder holder) {
        s_session = holder;
        for (AllocationChangeListener listener : s_listeners) {
            listener.onAllocationsChanged();
        }
    }

    /**
     * The session's allocation groups of the kinds in the mask. The login names its groups without
     * their kinds, so every mask lists them all.
     */
    public static List<String> allocationGroups(long kinds) {
        AllocationDataHolder session = s_session;
        return session == null ? Collections.emptyList() : session.groups();
    }

    /**
     * The session's account of the id; null for none.
     */
    public static Account findAccount(String accountId) {
        for (Account account : AppContext.instance().accounts()) {
            if (account.getAccountId().equals(accountId)) {
                return account;
            }
        }
        return null;
    }

    static void subscribe(AllocationChangeListener listener) {
        if (!s_listeners.contains(listener)) {
            s_listeners.add(listener);
        }
    }

    static void unsubscribe(AllocationChangeListener listener) {
        s_listeners.remove(listener);
    }
}
