/*
 * Checks that portfolio totals subscribed through the shared manager reach each listener as the
 * test server's prices move. It also checks that a later listener gets the latest totals at once
 * and that updates stop once every listener is removed. Listener records each NET_LIQUIDATION
 * value it is handed, in order, so the test counts updates by list size. cleanUp resets the
 * singleton manager after each test, so the next test starts with no subscription.
 */
package atws.activity.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import com.connection.connect.ConnectionType;
import control.AppContext;
import login.Credentials;
import portfolio.Partition;

public class PortfolioTotalsTest extends SessionTestBase {

    private static class Listener implements PortfolioTotalsManager.PortfolioTotalsListener {
        /**
         * A copy-on-write list lets the test thread read size and items inside await while
         * callbacks append to it.
         */
        final List<String> netLiquidation = new CopyOnWriteArrayList<>();

        @Override
        public void onPartitionChanged2(Partition partition) {
            netLiquidation.add(partition.value("NET_LIQUIDATION"));
        }
    }

    @After
    public void cleanUp() {
        PortfolioTotalsManager.INSTANCE.cleanup(true);
    }

    private void logIn() throws InterruptedException {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
    }

    private String serverNetLiquidation() {
        return server.portfolios().totals("U1234567").get("NET_LIQUIDATION");
    }

    @Test
    public void listenersGetTheServersTotalsAsPricesMove() throws Exception {
        logIn();
        Listener listener = new Listener();
        PortfolioTotalsManager.INSTANCE.addListener(listener, Arrays.asList("NET_LIQUIDATION", "DAILY_PNL"));
        // The first update carries the current totals: 23704 cash plus 17000 plus 13200, minus
        // 1987.20 for BMW, gives 51916.80.
        await(() -> listener.netLiquidation.size() == 1);
        // in USD: cash 25000 - 1200 x 1.08, AAPL 100 x 170, MSFT 40 x 330, BMW -20 x 92 x 1.08
        assertEquals("51916.80", listener.netLiquidation.get(0));

        server.portfolios().setPrice("265598", 180.00);
        server.movePrices();
        await(() -> listener.netLiquidation.size() == 2);
        // The value is compared with the server's own figure and not a fixed number, so the test
        // does not depend on how far movePrices moves prices.
        assertEquals(serverNetLiquidation(), listener.netLiquidation.get(1));
        assertNotEquals("51916.80", listener.netLiquidation.get(1));

        // a listener with the same flags gets the last totals at once, without a new subscription
        Listener second = new Listener();
        PortfolioTotalsManager.INSTANCE.addListener(second, Collections.singletonList("DAILY_PNL"));
        assertEquals(listener.netLiquidation.get(1), second.netLiquidation.get(0));

        PortfolioTotalsManager.INSTANCE.removeListener(listener);
        PortfolioTotalsManager.INSTANCE.removeListener(second);
        server.movePrices();
        // The pause gives a late update time to arrive before the count is checked, so an update
        // that should not come would be caught.
        Thread.sleep(300);
        await(() -> true);
        assertEquals("no updates after the last listener left", 2, listener.netLiquidation.size());
    }
}
