/*
 * A positions request for the current account is sent on create; its reply is handled on the UI
 * thread, where rows with a nonzero, non-cash position are listed and kept in m_positions. The
 * close button stays disabled until at least one position is kept. Confirming builds one
 * placeOrder request per kept position and submits them together through OrderSubmitHelper.
 */
package atws.activity.closeallpositions;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import account.Account;
import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.orders.OrderSubmitHelper;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.util.RequestCodes;
import control.AppContext;
import orders.OrderData;
import orders.OrderPayload;
import orders.OrderTypeToken;
import orders.TimeInForceToken;
import portfolio.PortfolioUtils;

/**
 * The screen that closes all positions of the selected account: it lists the server's positions
 * and, once the user confirms, places a market order against each; then it returns with
 * PORTFOLIO_REFRESH, as the portfolio changed.
 */
public class CloseAllPositionsActivity extends BaseActivity {
    /**
     * Rows of the reply that passed the filter in showPositions; closeAll builds its orders from
     * them and the confirmation counts them.
     */
    private final List<Map<String, String>> m_positions = new ArrayList<>();
    private LinearLayout m_list;
    private Button m_close;

    public static void startActivity(BaseActivity<?> activity) {
        activity.startActivityForResult(new Intent(activity, CloseAllPositionsActivity.class), RequestCodes.PORTFOLIO_REFRESH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title comes first and the button last; every row added later is inserted just before
        // the button.
        m_list = new LinearLayout(this);
        m_list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.CLOSE_POSITIONS);
        m_list.addView(title);
        m_close = new Button(this);
        m_close.setText(R.string.CLOSE_ALL_POSITIONS);
        // Disabled until showPositions finds at least one position to close.
        m_close.setEnabled(false);
        m_close.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(getString(R.string.CLOSE_ALL_POSITIONS_CONFIRM, m_positions.size()))
                .setPositiveButton(R.string.CLOSE_ALL_POSITIONS, (dialog, which) -> closeAll())
                .setNegativeButton(android.R.string.cancel, null)
                .show());
        m_list.addView(m_close);
        setContentView(m_list);
        Account account = AppContext.instance().currentAccount();
        // With no current account no request is sent, and the button stays disabled.
        if (account != null) {
            Map<String, String> request = new LinkedHashMap<>();
            request.put("type", "positions");
            request.put("account", account.getAccountId());
            // The reply is posted to the UI thread because showPositions adds views.
            AppContext.instance().sendRequest(request, response -> BaseTwsPlatform.runOnUiThread(() -> showPositions(response.rows())));
        }
    }

    private void showPositions(List<Map<String, String>> rows) {
        for (Map<String, String> row : rows) {
            // Cash rows and rows whose size is zero are skipped.
            if (!"CASH".equals(row.get("SEC_TYPE")) && PortfolioUtils.isNotZero(row.get("POSITION"))) {
                m_positions.add(row);
                TextView position = new TextView(this);
                position.setText(row.get("SYMBOL") + " " + PortfolioUtils.formatSize(row.get("POSITION")));
                // Index childCount - 1 puts the row before the button; with only the title and the
                // button shown, that is index 1.
                m_list.addView(position, m_list.getChildCount() - 1);
            }
        }
        if (m_positions.isEmpty()) {
            TextView none = new TextView(this);
            none.setText(R.string.NO_POSITIONS_TO_CLOSE);
            m_list.addView(none, m_list.getChildCount() - 1);
        }
        m_close.setEnabled(!m_positions.isEmpty());
    }

    /**
     * A market order against each position, sold where it is long and bought where it is short.
     */
    private void closeAll() {
        List<Map<String, String>> orders = new ArrayList<>();
        for (Map<String, String> position : m_positions) {
            // Thousands separators are removed before parsing, so "1,200" becomes 1200.0.
            double size = Double.parseDouble(position.get("POSITION").replace(",", ""));
            // The side closes the position and the quantity is its size: -50 gives a buy of 50,
            // and 300 gives a sell of 300.
            orders.add(new OrderPayload(AppContext.instance().currentAccount().getAccountId(), Integer.toString(contract.Conid.getType(position.get("CONID"))), size > 0 ? 'S' : 'B', Math.abs(size),
                    OrderTypeToken.MARKET, null, TimeInForceToken.DAY).toRequest("placeOrder"));
        }
        // Disabled while the orders are being submitted, so a second tap cannot send them again.
        m_close.setEnabled(false);
        OrderSubmitHelper.submitAll(orders, new OrderSubmitHelper.Listener() {
            @Override
            public void onOrderStatus(OrderData order) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onOrderFailed(String message) {
                // After a failure the button is enabled again so the user can retry.
                m_close.setEnabled(true);
                Toast.makeText(CloseAllPositionsActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
