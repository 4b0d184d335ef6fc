package atws.activity.webdrv.restapiwebapp.tradingview;

import static atws.activity.webdrv.WebAppPages.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.main.RootContainerActivity;
import atws.app.R;
import atws.shared.persistent.AppSettings;
import com.connection.connect.ConnectionType;
import contract.Conid;
import control.AppContext;
import control.Record;
import login.Credentials;

public class TradingViewChartWebAppTest extends SessionTestBase {
    private ActivityController<RootContainerActivity> m_screen;

    @After
    public void closeScreen() {
        m_screen.pause().stop().destroy();
    }

    @Test
    public void theChartPageIsAskedForWithTheContractsConidAndExchange() throws Exception {
        AppSettings.instance.setBaseUrl("WEBAPPS", server.startWebApps(0));
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        m_screen = Robolectric.buildActivity(RootContainerActivity.class).setup();
        ViewGroup details = m_screen.get().findViewById(android.R.id.content);
        FrameLayout container = new FrameLayout(m_screen.get());
        container.setId(R.id.trading_view_chart_webapp_frag_container);
        container.setVisibility(View.GONE);
        details.addView(container);
        Record record = AppContext.instance().getRecord(new Conid("265598@SMART"));

        TradingViewChartWebAppFragment.initFragment(m_screen.get().getSupportFragmentManager(), () -> record, details);
        shadowOf(Looper.getMainLooper()).idle();
        TradingViewChartWebAppFragment.initFragment(m_screen.get().getSupportFragmentManager(), () -> record, details);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("one chart page however often the details set it up", 1, m_screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TradingViewChartWebAppFragment).count());
        TradingViewChartWebAppFragment chart = (TradingViewChartWebAppFragment) m_screen.get().getSupportFragmentManager()
                .findFragmentByTag("TradingViewChartWebappFragment");
        Uri url = Uri.parse(loadedUrl(chart));
        assertTrue(url.toString(), url.getPath().endsWith("/webapps/tradingView"));
        assertEquals("265598", url.getQueryParameter("conid"));
        assertEquals("SMART", url.getQueryParameter("exchange"));
        assertEquals("U1234567", url.getQueryParameter("acctId"));
    }
}
