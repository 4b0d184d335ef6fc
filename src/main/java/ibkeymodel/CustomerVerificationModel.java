/*
 * Checks the PIN locally, then asks the server to confirm the code, and turns every outcome into a
 * VerificationResult. Each result is posted to the main thread and held in m_result until a
 * listener is set. This lets a result that arrives before setListener, or while the listener is
 * null, still be delivered later.
 */
package ibkeymodel;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import atws.app.R;
import control.AppContext;
import device.DeviceAuthenticator;
import resources.StringResources;
import text.StringUtils;

/**
 * Verifies the customer for the broker: the user unlocks the device authenticator with the PIN,
 * and the server hears that the verification code reached this device. The outcome waits for a
 * listener if none is set.
 */
public class CustomerVerificationModel {
    public static final String TAG = "CustomerVerificationModel";

    public interface Listener {
        void onVerificationResult(SecurityUtils.VerificationResult result);
    }

    private final Handler m_main = new Handler(Looper.getMainLooper());
    private Listener m_listener;
    private SecurityUtils.VerificationResult m_result;

    /**
     * Hands over any result that arrived while no listener was set.
     */
    public void setListener(Listener listener) {
        m_listener = listener;
        deliver();
    }

    /**
     * The PIN is checked before the login state, so a wrong PIN is reported even when logged out.
     * Only when both checks pass does a request reach the server.
     */
    public void verify(String pin, String code, String timestamp, String userId) {
        if (!DeviceAuthenticator.instance().unlock(userId, pin)) {
            finish(SecurityUtils.VerificationResult.error(StringResources.getString(R.string.LORVAVIA_WRONG_PIN)));
        } else if (!AppContext.instance().isReady()) {
            finish(SecurityUtils.VerificationResult.error(StringResources.getString(R.string.not_logged_in)));
        } else {
            Map<String, String> request = new LinkedHashMap<>();
            request.put("type", "custVerify");
            request.put("userId", userId);
            request.put("code", code);
            request.put("timestamp", timestamp);
            request.put("hash", SecurityUtils.verificationHash(code, timestamp));
            // Only a "verified" value of exactly "true" counts as success; any other value, or
            // none, becomes an error carrying the server's "text".
            AppContext.instance().sendRequest(request, response -> finish("true".equals(response.data().get("verified"))
                    ? SecurityUtils.VerificationResult.ok()
                    : SecurityUtils.VerificationResult.error(StringUtils.notNull(response.data().get("text")))));
        }
    }

    /**
     * Posting to the main looper keeps writes to m_result on the main thread, whichever thread the
     * server's answer arrives on.
     */
    private void finish(SecurityUtils.VerificationResult result) {
        m_main.post(() -> {
            m_result = result;
            deliver();
        });
    }

    /**
     * Clears the result before calling the listener, so each result is delivered at most once. A
     * newer result replaces one that has not been delivered yet.
     */
    private void deliver() {
        if (m_listener != null && m_result != null) {
            SecurityUtils.VerificationResult result = m_result;
            m_result = null;
            m_listener.onVerificationResult(result);
        }
    }
}
