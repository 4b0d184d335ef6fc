package atws.shared.app;

import android.content.Context;

import com.connection.auth2.KeyStore;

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

    public KeyStore getKeyStore() {
        return m_keyStore;
    }
}
