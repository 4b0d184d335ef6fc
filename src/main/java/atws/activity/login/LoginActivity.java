package atws.activity.login;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.connection.connect.ConnectionType;
import com.connection.connect.DisconnectError;

import app.attrs.AppClient;
import app.attrs.SessionHandler;
import app.attrs.SessionListener;
import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.persistent.AppSettings;
import common.LoginFailure;
import login.Credentials;

/**
 * The login screen: user name, password and the log-in button. It shows how the login goes.
 */
public class LoginActivity extends BaseActivity implements SessionListener {
    private TextView m_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        m_message = findViewById(R.id.login_message);
        String reason = getIntent().getStringExtra(SessionHandler.EXTRA_LOGIN_REASON);
        if (reason != null) {
            m_message.setText(reason);
        }
        findViewById(R.id.login_button).setOnClickListener(v -> logIn());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppClient.getInstance().getSessionHandler().setListener(this);
    }

    @Override
    protected void onPause() {
        AppClient.getInstance().getSessionHandler().setListener(null);
        super.onPause();
    }

    private void logIn() {
        String user = ((EditText) findViewById(R.id.login_user)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
        boolean paper = AppSettings.instance.isPaperTrading();
        AppClient.getInstance().beginLogin(new Credentials(user, password, null, paper), paper ? ConnectionType.PAPER : ConnectionType.LIVE);
    }

    @Override
    public void onConnecting() {
        runOnUiThread(() -> m_message.setText(R.string.LOGIN_CONNECTING));
    }

    @Override
    public void onLoggedIn() {
        m_message.setText(getString(R.string.LOGIN_DONE, AppClient.getInstance().getUsername()));
    }

    @Override
    public void onLoginFailed(LoginFailure failure) {
        m_message.setText(failure.text());
    }

    @Override
    public void onDisconnected(DisconnectError error) {
        m_message.setText(R.string.LOGIN_DISCONNECTED);
    }
}
