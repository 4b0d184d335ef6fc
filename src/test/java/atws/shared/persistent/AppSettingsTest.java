package atws.shared.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import account.AccountType;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.ConmanConnection;

public class AppSettingsTest extends StorageTestBase {

    @Test
    public void valueIsReadBackByAFreshInstance() {
        AppSettings.instance.setFarm("farm7");
        AppSettings.instance.setReadOnlyUsername("ro_user");

        AppSettings fresh = new AppSettings(context());
        assertEquals("farm7", fresh.getFarm());
        assertEquals("ro_user", fresh.getReadOnlyUsername());
        assertFalse("user names are stored encoded", "ro_user".equals(fresh.getString("RO_UNAME")));
    }

    @Test
    public void startupMigrationsEncodeUserNamesDropBadRedirectHostsAndWriteDefaults() {
        AppSettings settings = AppSettings.instance;
        settings.putString("USERNAME", "plain_user");
        settings.putString("REDIRECT_HOST_FOR_PAID", "not a host");
        settings.putString("REDIRECT_HOST_FOR_DEMO", "gw2.local:4001");
        settings.remove("AUTO_RECONNECT");

        settings.applyStartupMigrations();

        assertFalse(settings.contains("USERNAME"));
        assertEquals("plain_user", settings.getUname());
        assertFalse(settings.contains("REDIRECT_HOST_FOR_PAID"));
        assertEquals("gw2.local:4001", settings.getString("REDIRECT_HOST_FOR_DEMO"));
        assertTrue(settings.contains("AUTO_RECONNECT"));
        assertTrue(settings.isAutoReconnect());
    }

    @Test
    public void newUserUpgradeStateAppliesItsDefaults() {
        AppSettings settings = AppSettings.instance;
        settings.setLastUpgradeState(BaseTwsPlatform.UpgradeState.NEW_USER.codeName());

        settings.applyUpgradeState(BaseTwsPlatform.UpgradeState.NEW_USER);

        assertTrue(settings.isLargerCharts());
        assertFalse(settings.isServeOptIn());
        assertTrue(settings.isNavMenuDeprecationBannerDismissed());
        assertFalse(settings.isLegacyOptionChainsFirstTime());
        assertEquals(TicksColorSchema.REGULAR, settings.getTicksColorSchema());
        assertEquals(0, settings.getQd4ItemsHighlight());
    }

    @Test
    public void upgradeHighlightsTheNewItemsOnce() {
        AppSettings settings = AppSettings.instance;
        settings.remove("QD4_ITEMS_HIGHLIGHT");
        settings.applyUpgradeState(BaseTwsPlatform.UpgradeState.UPGRADE);
        assertEquals(7, settings.getQd4ItemsHighlight());

        assertTrue(settings.disableQd4ItemHighlight(2));
        assertFalse("one bit at a time", settings.disableQd4ItemHighlight(3));
        assertEquals(5, settings.getQd4ItemsHighlight());
    }

    @Test
    public void sslIsDecidedPerHost() {
        shared().updateConmanSslStatus(1L, "gw1.local", ConmanConnection.SslStatus.ACCEPTED);

        assertFalse("accepted without SSL", AppSettings.instance.shouldUseSsl("gw1.local"));
        assertTrue("an unknown host must use SSL", AppSettings.instance.shouldUseSsl("gw2.local"));
        AppSettings.instance.setUseSsl(true);
        assertTrue(AppSettings.instance.shouldUseSsl("gw1.local"));
    }

    @Test
    public void redirectHostKeyFollowsTheAccountTier() {
        assertEquals("REDIRECT_HOST_FOR_FREE", AppSettings.getRedirectHostKey(new AccountType("free")));
        assertEquals("REDIRECT_HOST_FOR_DEMO", AppSettings.getRedirectHostKey(new AccountType("demo")));
        assertEquals("REDIRECT_HOST_FOR_PAID", AppSettings.getRedirectHostKey(new AccountType("paid")));

        AppSettings.instance.setRedirectHost(new AccountType("demo"), "gw3.local:4001");
        assertEquals("gw3.local:4001", AppSettings.instance.getString("REDIRECT_HOST_FOR_DEMO"));
        AppSettings.instance.setRedirectHost(new AccountType("demo"), "");
        assertNull(AppSettings.instance.getString("REDIRECT_HOST_FOR_DEMO"));
    }

    @Test
    public void cameraPermissionIsKeptPerDomain() {
        AppSettings settings = AppSettings.instance;
        settings.addDomainCameraPermission("a.example");
        settings.addDomainCameraPermission("b.example");
        settings.addDomainCameraPermission("a.example");

        assertTrue(settings.isDomainCameraPermitted("b.example"));
        assertFalse(settings.isDomainCameraPermitted("example"));
        assertEquals("a.example\u0001b.example", settings.getString("DOMAIN_CAMERA_PERMISSIONS"));
        settings.clearDomainCameraPermissions();
        assertFalse(settings.isDomainCameraPermitted("a.example"));
    }
}
