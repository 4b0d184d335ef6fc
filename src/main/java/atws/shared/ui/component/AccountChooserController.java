/*
 * Wraps an AccountChoicerView and keeps it in step with the session's accounts, in one of two
 * modes. In the mode made by the one-argument create, the controller owns the selection. Each
 * update rebinds the accounts, selects the current account, and sets a listener that makes a pick
 * the session's current account; onPause drops that listener. In the mode made by the six-argument
 * create, picks go to the caller, and an update only refreshes the view's entries and selection.
 * In both modes, onResume and setSelectorVisible run the update.
 */
package atws.shared.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.List;

import account.Account;
import atws.app.R;
import control.AppContext;

/**
 * Chooses the current account among the user's accounts; it shows only with more than one.
 */
public class AccountChooserController {
    private final AccountChoicerView m_spinner;
    private final boolean m_ownListener;
    /**
     * True by default, so the chooser shows even for a single account until
     * setSelectorVisible(false) is called.
     */
    private boolean m_selectorVisible = true;

    private AccountChooserController(Context context, boolean ownListener) {
        m_spinner = new AccountChoicerView(context);
        m_spinner.setId(R.id.acc_spinner);
        m_ownListener = ownListener;
    }

    public static AccountChooserController create(Context context) {
        return new AccountChooserController(context, true);
    }

    /**
     * A chooser whose caller hears its view's picks: its entries show in the layout, on the
     * background the theme gives (none for 0), and its view starts with the given changeAccount and
     * respectPrivacyMode.
     */
    public static AccountChooserController create(Context context, int entryLayoutId, boolean selectorVisible, boolean changeAccount,
                                                  int backgroundId, boolean respectPrivacyMode) {
        AccountChooserController controller = new AccountChooserController(context, false);
        controller.m_selectorVisible = selectorVisible;
        AccountChoicerView view = controller.m_spinner;
        view.m_entryLayoutId = entryLayoutId;
        if (backgroundId != 0) {
            view.setBackgroundResource(backgroundId);
        }
        view.changeAccount(changeAccount);
        view.respectPrivacyMode(respectPrivacyMode);
        return controller;
    }

    public AccountChoicerView view() {
        return m_spinner;
    }

    public void setSelectorVisible(boolean visible) {
        m_selectorVisible = visible;
        update();
    }

    public void attachTo(ViewGroup parent) {
        if (parent != null) {
            parent.addView(m_spinner);
        }
    }

    public void onResume() {
        update();
    }

    public void onPause() {
        if (m_ownListener) {
            m_spinner.setOnItemSelectedListener(null);
        }
    }

    private void update() {
        List<Account> accounts = AppContext.instance().accounts();
        // The view shows when the selector is wanted or when there is more than one account. With
        // selectorVisible false, it hides for one account and shows for two.
        m_spinner.setVisibility(m_selectorVisible || accounts.size() > 1 ? View.VISIBLE : View.GONE);
        if (!m_ownListener) {
            m_spinner.updateAdapterSelection();
            return;
        }
        m_spinner.setAdapter(new ArrayAdapter<>(m_spinner.getContext(), android.R.layout.simple_spinner_item, accounts));
        Account current = AppContext.instance().currentAccount();
        // The current account is selected only when it is in the session's list; otherwise the
        // spinner stays on the new adapter's first entry.
        if (current != null && accounts.contains(current)) {
            m_spinner.setSelection(accounts.indexOf(current));
        }
        m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Account chosen = accounts.get(position);
                // Picking the account that is already current, compared by reference, does not set
                // it again; this covers the selection event a freshly bound spinner reports.
                if (chosen != AppContext.instance().currentAccount()) {
                    AppContext.instance().setCurrentAccount(chosen);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
