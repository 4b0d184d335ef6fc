/*
 * Wraps one Android SharedPreferences file with typed get and put calls. Each call is guarded, so
 * a storage built without a Context reads defaults and ignores writes. Writes go through apply.
 * Each listener is adapted to a SharedPreferences change listener and remembered in a map, so it
 * can be unregistered later.
 */
package atws.shared.persistent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values in one of the app's preference files. Without a Context the storage is disabled:
 * reads give their defaults and writes are dropped.
 */
public class PersistentStorage2 {
    public static final String DEFAULT_NAME = "atws.app.settings";

    private final SharedPreferences m_prefs;
    /**
     * Keeps each wrapper so that removeListener can unregister the same object. SharedPreferences
     * holds its registered listeners only weakly, so this map also keeps the wrappers alive.
     */
    private final java.util.Map<control.MessageListener, SharedPreferences.OnSharedPreferenceChangeListener> m_listeners = new java.util.HashMap<>();

    public PersistentStorage2(Context context) {
        this(DEFAULT_NAME, context);
    }

    public PersistentStorage2(String name, Context context) {
        m_prefs = context == null ? null : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The listener hears the key of each value that changes.
     */
    public void addListener(control.MessageListener listener) {
        if (m_prefs != null) {
            // Only the changed key is passed on; the second argument is always null.
            SharedPreferences.OnSharedPreferenceChangeListener prefsListener = (prefs, key) -> listener.onEvent(key, null);
            m_listeners.put(listener, prefsListener);
            m_prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        }
    }

    public void removeListener(control.MessageListener listener) {
        // Removing an unknown listener finds no wrapper and does nothing. An entry is only stored
        // when m_prefs is non-null, so the unregister call always has a preferences object.
        SharedPreferences.OnSharedPreferenceChangeListener prefsListener = m_listeners.remove(listener);
        if (prefsListener != null) {
            m_prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }
    }

    public boolean isEnabled() {
        return m_prefs != null;
    }

    public boolean contains(String key) {
        return m_prefs != null && m_prefs.contains(key);
    }

    public void remove(String key) {
        if (m_prefs != null) {
            // apply updates the in-memory values at once and writes to disk in the background,
            // without reporting failure.
            m_prefs.edit().remove(key).apply();
        }
    }

    public String getString(String key) {
        return getStringOrDefault(key, null);
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return m_prefs == null ? defaultValue : m_prefs.getString(key, defaultValue);
    }

    /**
     * Null removes the key.
     */
    public void putString(String key, String value) {
        if (m_prefs != null) {
            m_prefs.edit().putString(key, value).apply();
        }
    }

    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        // As with the other typed getters, SharedPreferences throws ClassCastException if the key
        // holds a value of another type.
        return m_prefs == null ? defaultValue : m_prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        if (m_prefs != null) {
            m_prefs.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * A missing key reads as 0, the same as a stored 0; contains tells the two apart.
     */
    public int getInt(String key) {
        return getIntOrDefault(key, 0);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        return m_prefs == null ? defaultValue : m_prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        if (m_prefs != null) {
            m_prefs.edit().putInt(key, value).apply();
        }
    }

    public long getLong(String key) {
        return getLongOrDefault(key, 0L);
    }

    public long getLongOrDefault(String key, long defaultValue) {
        return m_prefs == null ? defaultValue : m_prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        if (m_prefs != null) {
            m_prefs.edit().putLong(key, value).apply();
        }
    }

    public float getFloatOrDefault(String key, float defaultValue) {
        return m_prefs == null ? defaultValue : m_prefs.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        if (m_prefs != null) {
            m_prefs.edit().putFloat(key, value).apply();
        }
    }
}
