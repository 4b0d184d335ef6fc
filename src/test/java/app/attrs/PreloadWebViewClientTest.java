/*
 * Checks that a PreloadWebViewClient reports its preload result exactly once to the collecting
 * callback. A telemetry message saying mounted gives null for success; the first main-frame load
 * error gives a failure text. Messages and errors that come after the result add nothing.
 */
package app.attrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import atws.shared.persistent.StorageTestBase;

public class PreloadWebViewClientTest extends StorageTestBase {
    /**
     * Collects each result the client reports; a null entry means success.
     */
    private final List<String> m_results = new ArrayList<>();

    @Test
    public void mountedMessageFinishesThePreloadOnce() {
        PreloadWebViewClient client = new PreloadWebViewClient(m_results::add);
        client.startPreload();
        // Malformed JSON and a telemetry state other than mounted must not finish the preload.
        client.sendJSON("{not json");
        client.processMessage("{\"action\":\"web_app_telemetry\",\"data\":{\"a\":\"loading\"}}");
        assertTrue(m_results.isEmpty());

        client.sendJSON("{\"action\":\"web_app_telemetry\",\"data\":{\"a\":\"mounted\"}}");
        // The second mounted message is ignored, so only one result is recorded.
        client.sendJSON("{\"action\":\"web_app_telemetry\",\"data\":{\"a\":\"mounted\"}}");
        assertEquals(1, m_results.size());
        assertNull("success", m_results.get(0));
    }

    @Test
    public void loadErrorIsReportedAsAFailure() {
        PreloadWebViewClient client = new PreloadWebViewClient(m_results::add);
        client.startPreload();
        // A minimal main-frame GET request whose URL carries a query, used to check how the
        // failure text shows that URL.
        WebResourceRequest request = new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse("http://127.0.0.1:9/app?token=secret");
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
        client.onReceivedError(null, request, null);

        assertEquals(1, m_results.size());
        // The reported text masks the query as *** but keeps the scheme, host, port and path.
        assertTrue(m_results.get(0).contains("failed on http://127.0.0.1:9/app?***"));
        client.onReceivedError(null, request, null);
        client.sendJSON("{\"action\":\"web_app_telemetry\",\"data\":{\"a\":\"mounted\"}}");
        assertEquals("the first error ends the preload", 1, m_results.size());
    }
}
