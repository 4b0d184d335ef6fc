/*
 * Checks that the details screen of combo conid 700001 lists its legs with live prices and hides
 * the market data section. The test logs in, opens the screen, and joins the leg rows into one
 * string, so a single await covers the whole list. Moving the server's price for conid 265598 must
 * then rewrite the first row.
 */
package atws.impact.contractdetails3;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.attrs.AppClient;
import app.attrs.SessionTestBase;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.app.R;
import com.connection.connect.ConnectionType;
import contractdetails.ContractDetailsData;
import contractparams.ContractDetailsBuilder;
import control.AppContext;
import login.Credentials;

public class ContractDetailsLegsTest extends SessionTestBase {
    private ActivityController<ContractDetailsActivity2> m_screen;

    @After
    public void closeScreen() {
        m_screen.pause().stop().destroy();
    }

    /**
     * Collects each row's text in order and returns it in List.toString form; for example, two
     * rows give "[first, second]", the shape of the literal awaited below.
     */
    private static String legs(ViewGroup rows) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        return texts.toString();
    }

    @Test
    public void comboShowsItsLegsWithLivePrices() throws Exception {
        AppClient.getInstance().beginLogin(new Credentials("alice", "alice123", null, false), ConnectionType.LIVE);
        await(() -> AppContext.instance().isLoggedIn() && AppContext.instance().currentAccount() != null);
        Intent intent = new Intent().putExtra("atws.contractdetails.data", new ContractDetailsData(new ContractDetailsBuilder("700001")));
        m_screen = Robolectric.buildActivity(ContractDetailsActivity2.class, intent).setup();
        ContractDetailsActivity2 activity = m_screen.get();
        // The legs section is the first child of the cd_legs container, and its rows sit under
        // legs_rows.
        View section = ((ViewGroup) activity.findViewById(R.id.cd_legs)).getChildAt(0);
        ViewGroup rows = section.findViewById(R.id.legs_rows);

        await(() -> "[AAPL 170.00, MSFT 330.00]".equals(legs(rows)));
        assertEquals(View.VISIBLE, section.getVisibility());
        assertEquals("a combo has no market data section", View.GONE,
                ((ViewGroup) activity.findViewById(R.id.cd_market_data)).getChildAt(0).getVisibility());

        server.portfolios().setPrice("265598", 175.00);
        server.movePrices();
        // Waits until the first row changes, then compares it with the server's reported price in
        // two decimals under the US locale; for example, 175.0 reads "175.00".
        await(() -> !legs(rows).startsWith("[AAPL 170.00"));
        assertEquals(String.format(java.util.Locale.US, "AAPL %.2f", server.portfolios().price("265598")), ((TextView) rows.getChildAt(0)).getText().toString());
    }
}
