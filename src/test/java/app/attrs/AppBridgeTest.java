/*
 * Checks that the app bridge's token encoding round-trips a non-ASCII value, and that it gives
 * null for an empty input, a null token, or encoded data whose first character was changed.
 */
package app.attrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.connection.auth2.EncryptedToken;

import atws.app.TwsApp;
import atws.shared.persistent.StorageTestBase;
import utils.BridgeApi;

public class AppBridgeTest extends StorageTestBase {

    @Test
    public void tokensRoundTripAndEmptyOrAlteredOnesGiveNull() {
        BridgeApi bridge = TwsApp.instance().bridge();
        EncryptedToken token = bridge.encodeToken("tok\u00e9n-1");
        assertEquals("tok\u00e9n-1", bridge.decodeToken(token));

        assertNull(bridge.encodeToken(""));
        assertNull(bridge.decodeToken(null));
        String data = token.getEncodedData();
        // Replaces the first character with A, or with B if it already was A, so the altered data
        // always differs from the encoded data.
        String altered = (data.charAt(0) == 'A' ? 'B' : 'A') + data.substring(1);
        assertNull(bridge.decodeToken(new EncryptedToken(token.getTokenType(), altered)));
    }
}
