package t5;

import android.app.Activity;

import ob.SettingsMessage;
import utils.AppLogger;

/**
 * The answer to a settings change: success, or the server's failure, which is logged.
 */
public abstract class SettingsCallback {
    private final SettingsMessage m_message;
    private final String m_name;

    public SettingsCallback(SettingsMessage message, String name) {
        m_message = message;
        m_name = name;
    }

    public abstract Activity activity();

    public abstract void onSuccess();

    public void onFailure(String error) {
        AppLogger.error(m_name + " failed: " + error);
    }
}
