/*
 * Logs a live session in against the test server, subscribes a listener to one contract's record
 * and checks that each price move reaches the listener only while it is subscribed.
 */
package control;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import com.connection.connect.ConnectionType;
import contract.Conid;
import login.Credentials;
import marketdata.MarketDataFields;
import mb.MarketDataFieldList;

public class RecordUpdatesTest extends SessionTestBase {

    @Test
    public void updatesReachTheListenersUntilTheyLeave() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn());
        // The listener adds while await polls the size, possibly from another thread, so the list
        // has to tolerate concurrent access.
        List<String> prices = new CopyOnWriteArrayList<>();
        RecordListener listener = new RecordListener() {
            @Override
            public void onRecordChanged(Record record) {
                prices.add(record.getLastPrice());
            }

            @Override
            public MarketDataFieldList getFieldList() {
                return new MarketDataFieldList(MarketDataFields.LAST_PRICE);
            }
        };
        Record record = AppContext.instance().getRecord(new Conid("265598@SMART"));
        // Asking twice for the same conid yields an equal record, so the subscription below and
        // the later reads act on the same record.
        assertEquals(record, AppContext.instance().getRecord(new Conid("265598@SMART")));

        record.subscribe(listener, true);
        AppContext.instance().requestRecords(Collections.singletonList(record));
        // The first update follows the request for the record, before any price has moved.
        await(() -> prices.size() == 1);
        server.portfolios().setPrice("265598", 171.25);
        server.movePrices();
        await(() -> prices.size() == 2);
        assertEquals(record.getLastPrice(), prices.get(1));

        // A fixed sleep is used because the absence of a third update gives await no condition to
        // wait for.
        record.unsubscribe(listener, false);
        server.movePrices();
        Thread.sleep(300);
        assertEquals(2, prices.size());
    }
}
