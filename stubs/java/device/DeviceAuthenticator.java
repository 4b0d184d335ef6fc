/*
 * Stand-in for the device authenticator, the phone's key store that the user unlocks with a PIN.
 * A device is not rebuilt: this plain stand-in keeps, in memory, the PIN of each user registered
 * on this device.
 */
package device;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceAuthenticator {
    private static final DeviceAuthenticator INSTANCE = new DeviceAuthenticator();

    private final Map<String, String> m_pins = new ConcurrentHashMap<>();

    public static DeviceAuthenticator instance() {
        return INSTANCE;
    }

    public void register(String user, String pin) {
        m_pins.put(user, pin);
    }

    public boolean isRegistered(String user) {
        return user != null && m_pins.containsKey(user);
    }

    /**
     * The PIN is the one the user registered with.
     */
    public boolean unlock(String user, String pin) {
        return user != null && pin != null && pin.equals(m_pins.get(user));
    }
}
