/*
 * Login screen that builds credentials from the form and either begins a new login or upgrades a
 * read-only session to read-write. It receives session events as the session handler's listener
 * only between onResume and onPause. A failure that requires a second factor opens a sheet listing
 * the factors. Choosing the authenticator goes through LorvaViaActivity and retries with it on
 * success; any other factor retries at once. A successful upgrade closes the screen, and a new
 * login opens the main screen on the last root page.
 */
package atws.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.connection.connect.ConnectionType;
import com.connection.connect.DisconnectError;

import app.attrs.AppClient;
import app.attrs.SessionHandler;
import app.attrs.SessionListener;
import atws.activity.base.BaseActivity;
import atws.activity.base.CollapseManager;
import atws.activity.main.RootContainerActivity;
import atws.activity.lorvavia.LorvaViaActivity;
import atws.app.R;
import atws.shared.activity.login.SelectAuthFragment;
import atws.shared.app.WorkerThread;
import atws.shared.persistent.AppSettings;
import atws.shared.persistent.UserPersistentStorage;
import auth.SecondFactor;
import common.LoginFailure;
import control.AppContext;
import control.CodedFailure;
import login.Credentials;
import login.LoginData;

import java.util.ArrayList;

/**
 * The login screen: user name, password and the log-in button. It shows how the login goes, and
 * lets the user choose a second factor when the server asks for one.
 */
public class LoginActivity extends BaseActivity implements SessionListener, SelectAuthFragment.AuthSelectListener {
    /**
     * The second-factor name that sends the user through LorvaViaActivity before logging in, and
     * that is then sent as the factor.
     */
    private static final String AUTHENTICATOR = "authenticator";
    /**
     * Request code that matches the authenticator screen's result in onActivityResult.
     */
    private static final int AUTHENTICATOR_REQUEST = 1;

    private TextView m_message;
    /** The login switches the read-only session to read-write, and the screen closes after it. */
    private boolean m_upgrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        m_message = findViewById(R.id.login_message);
        String reason = getIntent().getStringExtra(SessionHandler.EXTRA_LOGIN_REASON);
        if (reason != null) {
            m_message.setText(reason);
        }
        findViewById(R.id.login_button).setOnClickListener(v -> logIn(null));
        // A read-only session asks for its user's full login (RoRwSwitchLogic); else the last user.
        m_upgrade = AppClient.getInstance().isReadOnly() && AppContext.instance().isLoggedIn();
        ((EditText) findViewById(R.id.login_user)).setText(m_upgrade ? AppClient.getInstance().getUsername() : LoginData.userName());
        CompoundButton readOnly = findViewById(R.id.login_read_only);
        readOnly.setChecked(AppSettings.instance.isEnableReadOnlyLogin());
        readOnly.setVisibility(m_upgrade ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events reach this screen only while it is in the foreground; onPause clears the listener
        // again.
        AppClient.getInstance().getSessionHandler().setListener(this);
    }

    @Override
    protected void onPause() {
        AppClient.getInstance().getSessionHandler().setListener(null);
        super.onPause();
    }

    /**
     * A full login prompt that the user leaves drops the action that waited for it.
     */
    @Override
    protected void onDestroy() {
        if (m_upgrade && isFinishing() && AppClient.getInstance().isReadOnly()) {
            atws.shared.app.AppContext.instance().setPendingCallback(null);
        }
        super.onDestroy();
    }

    /**
     * A login opens the main screen, where the server's notifications show.
     */
    @Override
    public boolean allowAsyncToast() {
        return false;
    }

    private void logIn(String secondFactor) {
        // The user name is trimmed but the password is used as typed.
        String user = ((EditText) findViewById(R.id.login_user)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
        boolean paper = AppSettings.instance.isPaperTrading();
        // The paper flag comes from settings, and the same value picks the PAPER or LIVE
        // connection below.
        Credentials credentials = new Credentials(user, password, null, paper).secondFactor(secondFactor);
        if (m_upgrade) {
            // An upgrade switches the existing session on the worker thread and leaves the saved
            // read-only preferences untouched.
            WorkerThread.instance().post(() -> AppClient.getInstance().switchToReadWrite(credentials));
            return;
        }
        boolean readOnly = ((CompoundButton) findViewById(R.id.login_read_only)).isChecked();
        AppSettings.instance.setEnableReadOnlyLogin(readOnly);
        // The user name is stored only when read-only login is chosen; otherwise it is cleared.
        AppSettings.instance.setReadOnlyUsername(readOnly ? user : null);
        AppClient.getInstance().beginLogin(credentials, paper ? ConnectionType.PAPER : ConnectionType.LIVE);
    }

    @Override
    public void onConnecting() {
        // Posted to the UI thread because the session handler may report from another thread.
        runOnUiThread(() -> m_message.setText(R.string.LOGIN_CONNECTING));
    }

    /**
     * The main screen opens, on the page that was active last, else on the default page.
     */
    @Override
    public void onLoggedIn() {
        m_message.setText(getString(R.string.LOGIN_DONE, AppClient.getInstance().getUsername()));
        if (m_upgrade) {
            finish();
            return;
        }
        Intent main = CollapseManager.createWatchlistIntent(this);
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        Class<?> last = storage == null ? null : storage.lastFragmentClass();
        // Only a remembered class that is a RootFragment is passed on; otherwise the main screen
        // opens on its default page.
        if (last != null && RootContainerActivity.RootFragment.class.isAssignableFrom(last)) {
            main.putExtra("atws.root.fragment", last);
        }
        startActivity(main);
    }

    @Override
    public void onLoginFailed(LoginFailure failure) {
        m_message.setText(failure.text());
        if (failure instanceof CodedFailure && ((CodedFailure) failure).code() == CodedFailure.SECOND_FACTOR_REQUIRED.code()) {
            ArrayList<SecondFactor> factors = new ArrayList<>();
            // The failure's details list factor names separated by semicolons; for example,
            // "sms;authenticator" yields two factors.
            for (String name : ((CodedFailure) failure).details().split(";")) {
                factors.add(new SecondFactor(name));
            }
            SelectAuthFragment sheet = new SelectAuthFragment();
            sheet.setArguments(SelectAuthFragment.createBundle(factors));
            sheet.setOnLorvaViaSelectAuthFragmentListener(this);
            sheet.show(getSupportFragmentManager(), "select_auth");
        }
    }

    /**
     * The authenticator confirms the login on its own screen first.
     */
    @Override
    public void onSecondFactorSelected(SelectAuthFragment fragment, SecondFactor secondFactor) {
        fragment.dismiss();
        if (AUTHENTICATOR.equals(secondFactor.name())) {
            String user = ((EditText) findViewById(R.id.login_user)).getText().toString().trim();
            startActivityForResult(new Intent(this, LorvaViaActivity.class).putExtra(LorvaViaActivity.EXTRA_USER, user), AUTHENTICATOR_REQUEST);
        } else {
            logIn(secondFactor.name());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed authenticator result leaves the login screen as it is.
        if (requestCode == AUTHENTICATOR_REQUEST && resultCode == RESULT_OK) {
            logIn(AUTHENTICATOR);
        }
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onDisconnected(DisconnectError error) {
        m_message.setText(R.string.LOGIN_DISCONNECTED);
    }
}
