package atws.shared.activity.orders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.base.BaseFragment;
import atws.activity.orders.OrderEditActivity;
import atws.shared.activity.base.BaseSubscription;

import liveorders.LiveOrderRow;

import orders.OrderData;

import ordersmodel.OrdersTableModel;

/**
 * A table of a contract's orders: a row each with what it does and its status, or the model's
 * empty message; a tap on a working order opens it in the order entry. The table exists once the view does (adapter()); bound, it follows the model.
 */
public abstract class ContractOrdersFragment<T extends BaseSubscription<?>> extends BaseFragment<T> {
    private OrdersAdapter m_adapter;

    /**
     * The model whose orders the table shows.
     */
    public abstract OrdersTableModel ordersModel();

    /**
     * The table's rows' container in the view.
     */
    public abstract ViewGroup rowsView(View view);

    public OrdersAdapter adapter() {
        return m_adapter;
    }

    /**
     * Makes the table in the view; it shows the model's orders once bound.
     */
    public void createAdapter(View view) {
        m_adapter = new OrdersAdapter(rowsView(view));
    }

    public void bindTable() {
        OrdersTableModel model = ordersModel();
        model.addListener(m_adapter);
        m_adapter.run();
    }

    public void unbindTable() {
        ordersModel().removeListener(m_adapter);
    }

    /**
     * Fills the rows' container with the model's orders.
     */
    public class OrdersAdapter implements Runnable {
        private final ViewGroup m_rows;

        OrdersAdapter(ViewGroup rows) {
            m_rows = rows;
        }

        @Override
        public void run() {
            OrdersTableModel model = ordersModel();
            m_rows.removeAllViews();
            for (OrderData order : model.rows()) {
                LiveOrderRow row = new LiveOrderRow(order);
                TextView text = new TextView(m_rows.getContext());
                text.setText(row.getDescription() + "  " + row.getStatus());
                text.setOnClickListener(v -> OrderEditActivity.openOrder(v.getContext(), order));
                m_rows.addView(text);
            }
            if (m_rows.getChildCount() == 0) {
                TextView empty = new TextView(m_rows.getContext());
                empty.setText(model.emptyMessage());
                m_rows.addView(empty);
            }
        }

        public int getCount() {
            return ordersModel().rows().size();
        }
    }
}
