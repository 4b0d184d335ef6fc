package atws.shared.app;

import android.content.Context;

import com.connection.auth2.KeyStore;

import atws.shared.persistent.AppSettings;
import text.StringUtils;

/**
 * What the app holds for the whole process: its Context and the key store.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    private final KeyStore m_keyStore = new KeyStore();
    private Context m_context;

    public static AppContext instance() {
        return INSTANCE;
    }

    public void init(Context appContext) {
        m_context = appContext;
    }

    /**
     * The application Context, or null before init.
     */
    public Context context() {
        return m_context;
    }

    /**
     * The SSO server's address: the "SSO" base url of the settings, else the broker's portal.
     */
    public String getDefaultUrl() {
        String url = AppSettings.instance.getBaseUrl("SSO");
        return StringUtils.isNotEmpty(url) ? url : "https://www.broker-portal.example/sso/Dispatcher";
    }

    public KeyStore getKeyStore() {
        return m_keyStore;
    }
}
