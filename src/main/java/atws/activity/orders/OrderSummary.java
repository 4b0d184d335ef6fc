/*
 * Wraps two text views found under the order entry's root: the account line and the preview text.
 * The fragment refreshes the account on each checkButtons, calls showPreview when preview data
 * arrives and clear when the preview is dropped.
 */
package atws.activity.orders;

import android.view.View;
import android.widget.TextView;

import account.Account;
import atws.app.R;
import preview.OrderPreviewResult;
import resources.StringResources;

/**
 * The summary of the order entry: the order's account and the preview of the order.
 */
public class OrderSummary {
    private final TextView m_account;
    private final TextView m_preview;

    public OrderSummary(View root) {
        m_account = root.findViewById(R.id.order_summary_account);
        m_preview = root.findViewById(R.id.order_summary_preview);
    }

    public void onAccountChanged(Account account) {
        // No account shows an empty line rather than the account template.
        m_account.setText(account == null ? "" : StringResources.getString(R.string.ORDER_ACCOUNT, account.getAccountId()));
    }

    public void showPreview(OrderPreviewResult.Data data) {
        m_preview.setText(StringResources.getString(R.string.ORDER_PREVIEW_TEXT, data.amount(), data.currency(), data.commission(), data.total(),
                data.cashAfter(), data.initMarginChange(), data.maintMarginChange()));
        // Hidden by clear; shown again on each new preview.
        m_preview.setVisibility(View.VISIBLE);
    }

    public void clear() {
        m_preview.setText("");
        m_preview.setVisibility(View.GONE);
    }

}
