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
    private boolean m_selectorVisible = true;

    private AccountChooserController(Context context) {
        m_spinner = new AccountChoicerView(context);
        m_spinner.setId(R.id.acc_spinner);
    }

    public static AccountChooserController create(Context context) {
        return new AccountChooserController(context);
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
        m_spinner.setOnItemSelectedListener(null);
    }

    private void update() {
        List<Account> accounts = AppContext.instance().accounts();
        m_spinner.setAdapter(new ArrayAdapter<>(m_spinner.getContext(), android.R.layout.simple_spinner_item, accounts));
        Account current = AppContext.instance().currentAccount();
        if (current != null && accounts.contains(current)) {
            m_spinner.setSelection(accounts.indexOf(current));
        }
        m_spinner.setVisibility(m_selectorVisible || accounts.size() > 1 ? View.VISIBLE : View.GONE);
        m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Account chosen = accounts.get(position);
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
