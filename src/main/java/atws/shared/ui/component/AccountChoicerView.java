package atws.shared.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import account.Account;
import control.AppContext;

/**
 * The list of the user's accounts.
 */
public class AccountChoicerView extends AppCompatSpinner {
    private final List<account.AccountListener> m_listeners = new CopyOnWriteArrayList<>();
    private Account m_selected;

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
        if (getAdapter() == null || getAdapter().getCount() != accounts.size()) {
            setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, accounts));
        }
        for (int i = 0; i < accounts.size(); i++) {
            if (m_selected != null && accounts.get(i).getAccountId().equals(m_selected.getAccountId())) {
                setSelection(i, false);
            }
        }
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
