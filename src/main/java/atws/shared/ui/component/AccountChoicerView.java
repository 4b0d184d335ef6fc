package atws.shared.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import account.Account;
import account.AllocationDataHolder;
import atws.shared.account.ExpandableAllocationDisplayMode;
import atws.shared.persistent.AppSettings;
import atws.shared.util.MaskUtils;
import control.AppContext;

/**
 * The list of the user's accounts.
 */
public class AccountChoicerView extends AppCompatSpinner {
    private final List<account.AccountListener> m_listeners = new CopyOnWriteArrayList<>();
    private Account m_selected;
    int m_entryLayoutId = android.R.layout.simple_spinner_item;
    private long m_allocationKinds;
    private boolean m_respectPrivacyMode;
    private ExpandableAllocationDisplayMode m_displayMode = ExpandableAllocationDisplayMode.PRIMARY_CHOOSER;
    private List<String> m_allowedAllocIds = Collections.emptyList();

    public AccountChoicerView(Context context) {
        super(context);
    }

    public void addAccounListener(account.AccountListener listener) {
        m_listeners.add(listener);
    }

    public void removeAccounListener(account.AccountListener listener) {
        m_listeners.remove(listener);
    }

    /**
     * The account the chooser shows.
     */
    public void selectedAccount(Account account) {
        m_selected = account;
    }

    public Account selectedAccount() {
        return m_selected;
    }

    /**
     * The list shows the session's accounts, on the selected one.
     */
    public void updateAdapterSelection() {
        List<Account> accounts = AppContext.instance().accounts();
        if (getAdapter() == null || getAdapter().getCount() != entries().size()) {
            updateAdapter();
        }
        for (int i = 0; i < accounts.size(); i++) {
            if (m_selected != null && accounts.get(i).getAccountId().equals(m_selected.getAccountId())) {
                setSelection(i, false);
            }
        }
    }

    /**
     * The list's entries anew: the session's accounts, then, when it shows allocations for an
     * order, the allowed allocation groups by name. The privacy mode masks them where the chooser
     * respects it.
     */
    public void updateAdapter() {
        setAdapter(new ArrayAdapter<Object>(getContext(), m_entryLayoutId, entries()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return masked(super.getView(position, convertView, parent));
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return masked(super.getDropDownView(position, convertView, parent));
            }
        });
    }

    private List<Object> entries() {
        List<Object> entries = new ArrayList<>(AppContext.instance().accounts());
        if (m_allocationKinds != 0 && m_displayMode == ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT) {
            for (String group : AllocationDataHolder.allocationGroups(m_allocationKinds)) {
                if (m_allowedAllocIds.isEmpty() || m_allowedAllocIds.contains(group)) {
                    entries.add(group);
                }
            }
        }
        return entries;
    }

    private View masked(View entry) {
        if (m_respectPrivacyMode && AppSettings.instance != null && AppSettings.instance.isPrivacyMode() && entry instanceof TextView) {
            TextView text = (TextView) entry;
            text.setText(MaskUtils.mask(text.getText().toString()));
        }
        return entry;
    }

    /**
     * The list shows the allocation groups of the kinds in the mask, none for 0.
     */
    public void showAllocations(long kinds) {
        m_allocationKinds = kinds;
    }

    /**
     * Whether the user may change the account here.
     */
    public void changeAccount(boolean allowed) {
        setEnabled(allowed);
    }

    public void respectPrivacyMode(boolean respect) {
        m_respectPrivacyMode = respect;
    }

    public void allocationDisplayMode(ExpandableAllocationDisplayMode mode) {
        m_displayMode = mode;
    }

    /**
     * The allocation groups that the list may show; all where none is named.
     */
    public void allowedAllocIds(List<String> allocationIds) {
        m_allowedAllocIds = allocationIds;
    }

    /**
     * The chooser is shown: a pick of another account goes to the listeners.
     */
    public void onResume() {
        updateAdapterSelection();
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                choose((Account) parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The user picks the account.
     */
    public void choose(Account account) {
        if (account != null && (m_selected == null || !account.getAccountId().equals(m_selected.getAccountId()))) {
            m_selected = account;
            for (account.AccountListener listener : m_listeners) {
                listener.accountSelected(account);
            }
        }
    }
}
