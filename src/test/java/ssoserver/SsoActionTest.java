/*
 * Checks how SsoAction parses sso links into action, service and params, how server links remap
 * the EVENT_TRADER action, which params initParams adds and which auth URL each action uses.
 * EVENT_TRADER is a shared constant whose fields the tests change, so restoreEventTrader resets it
 * after each one.
 */
package ssoserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import atws.shared.persistent.AppSettings;
import atws.shared.persistent.StorageTestBase;
import ssolinks.SsoLink;

public class SsoActionTest extends StorageTestBase {

    @After
    public void restoreEventTrader() {
        SsoAction.EVENT_TRADER.action = "EVENT_TRADER";
        SsoAction.EVENT_TRADER.url = null;
        SsoAction.EVENT_TRADER.params.clear();
    }

    @Test
    public void ssoUrlIsParsedIntoAnAction() {
        // The scheme matches in upper case; action, service and webaccess are taken out, leaving
        // amount as the only param, and webaccess=false turns requiresLogin off.
        SsoAction action = SsoAction.fromUrl("SSO://action=CRYPTO&service=AM.LOGIN&webaccess=false&amount=5", null);

        assertEquals("CRYPTO", action.getAction());
        assertEquals("AM.LOGIN", action.getService());
        assertFalse(action.requiresLogin);
        assertEquals(1, action.getParams().size());
        assertEquals("5", action.getParams().get("amount"));
        assertEquals("activity name from the registered action", "Crypto", action.getActivityName());
        // Without webaccess, login stays required.
        assertTrue(SsoAction.fromUrl("sso://action=X", null).requiresLogin);
        assertNull("no action", SsoAction.fromUrl("sso://service=AM.LOGIN", null));
        // An https link yields no params, even with an action in its query.
        assertTrue(SsoAction.parseSsoUrl("https://x.example/?action=CRYPTO").isEmpty());
    }

    @Test
    public void malformedPairsAreSkipped() {
        // "a=b=c" has two equals signs and is dropped, "empty=" keeps an empty value, and the text
        // before "?" becomes no key.
        Map<String, String> params = SsoAction.parseSsoUrl("sso://Settings?action=X&a=b=c&empty=");
        assertEquals("X", params.get("action"));
        assertFalse(params.containsKey("a"));
        assertEquals("", params.get("empty"));
        assertFalse(params.containsKey("Settings"));
    }

    @Test
    public void serverLinkRemapsTheActionAndAddsItsParams() {
        // Links for other actions are ignored, and of the two EVENT_TRADER links only the first
        // takes effect, as the action becomes ET2 rather than IGNORED.
        SsoAction.updateLinks(Arrays.asList(new SsoLink("OTHER", "sso://action=NOPE"),
                new SsoLink("EVENT_TRADER", "sso://action=ET2&region=eu"),
                new SsoLink("EVENT_TRADER", "sso://action=IGNORED")));

        assertEquals("ET2", SsoAction.EVENT_TRADER.getAction());
        assertEquals("eu", SsoAction.EVENT_TRADER.getParams().get("region"));
        assertNull("not direct, not http", SsoAction.EVENT_TRADER.getUrl());

        // An https link is kept whole as the URL.
        SsoAction.updateLinks(Arrays.asList(new SsoLink("EVENT_TRADER", "https://et.example/start?mode=1")));
        assertEquals("https://et.example/start?mode=1", SsoAction.EVENT_TRADER.getUrl());
        // The external copy opens in the external browser while the constant itself stays
        // internal.
        assertEquals(SsoActionBrowserType.EXTERNAL, SsoAction.createExternalEventTrader().getBrowserType());
        assertEquals(SsoActionBrowserType.INTERNAL, SsoAction.EVENT_TRADER.getBrowserType());
    }

    @Test
    public void paramsCarryLanguageThemeAndPlatform() {
        AppSettings.instance.setLanguage("de");
        SsoAction action = SsoAction.EVENT_TRADER;
        // A lang in the passed text wins over the app's language, and the theme and platform
        // params are added beside it.
        action.initParams("lang=fr&extra=1");

        assertEquals("fr", action.getParams().get("lang"));
        assertEquals("light", action.getParams().get("IB_THEME"));
        assertEquals("android", action.getParams().get("IB_PLATFORM"));
        assertEquals("1", action.getParams().get("extra"));
        // With null, lang falls back to the app language set above.
        action.initParams(null);
        assertEquals("de", action.getParams().get("lang"));
    }

    @Test
    public void authUrlIsFixedForCryptoAndTheSettingOtherwise() {
        AppSettings.instance.setBaseUrl("SSO", "http://127.0.0.1:8099/sso");
        // For TA_MARKET_DATA the URL is the SSO base setting itself, while CRYPTO's ends in its
        // own fixed path.
        assertEquals("http://127.0.0.1:8099/sso", SsoAction.getAuthUrl(SsoAction.TA_MARKET_DATA));
        assertTrue(SsoAction.getAuthUrl(SsoAction.CRYPTO).endsWith("/sso/AuthenticateTWS"));
        assertTrue(SsoAction.isCloseAccount("sso://action=CLOSE_ACCOUNT"));
        assertFalse(SsoAction.isCloseAccount("sso://action=SETTINGS"));
    }
}
