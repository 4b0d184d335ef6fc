/*
 * Base for a table screen's subscription that holds one data source, a progress bound to this
 * subscription and a layout model that acts on the bound screen part. The table model is made
 * lazily through createTableModel. The market data processor, items model and table model hooks
 * answer null until a subclass overrides them, and applying the layout re-attaches and refreshes
 * the bound table's adapter.
 */
package atws.shared.activity.base;

import android.app.Activity;

import contract.Conid;
import contractdetails.ContractDetailsData;
import fc.MarketDataRecord;

/**
 * The subscription of a table screen: the table's data source, layout, market data and progress.
 */
public abstract class BaseTableSubscription<A extends Activity, K, R> extends ActivitySubscription<A> {
    /**
     * One anonymous source with no methods of its own; getTableDataSource and getDataSourceHolder
     * both hand out this same instance.
     */
    private final TableDataSource<K, R> m_dataSource = new TableDataSource<K, R>() { };
    private final BaseSubscriptionLogic.Progress m_progress = new BaseSubscriptionLogic.Progress(this);

    public BaseTableSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    public TableDataSource getTableDataSource() {
        return m_dataSource;
    }

    public Object getDataSourceHolder() {
        return m_dataSource;
    }

    /**
     * The table's columns; applying them builds the bound table's rows again, with the layout's
     * cells.
     */
    public LayoutModel getLayoutModel() {
        return m_layoutModel;
    }

    private final LayoutModel m_layoutModel = new LayoutModel() {
        @Override
        public void resetLayout() {
            atws.shared.ui.table.TableLayoutCache.instance().reset();
        }

        @Override
        public void applyLayout() {
            // Acts only when the bound part is a TableListFragment. With no adapter nothing
            // happens; with no list the adapter is still refreshed.
            if (getBoundFragment() instanceof atws.ui.table.TableListFragment) {
                atws.shared.ui.table.BaseTableAdapter adapter = ((atws.ui.table.TableListFragment<?>) getBoundFragment()).adapter();
                androidx.recyclerview.widget.RecyclerView list = ((atws.ui.table.TableListFragment<?>) getBoundFragment()).getRecyclerView();
                if (adapter != null) {
                    if (list != null) {
                        list.setAdapter(adapter);
                    }
                    adapter.refresh();
                }
            }
        }
    };

    public MarketDataProcessor<A, K, MarketDataRecord> createMarketDataProcessor() {
        return null;
    }

    public void refreshItems() {
    }

    public ItemsModel<Conid, ContractDetailsData> getItemsModel() {
        return null;
    }

    public BaseSubscriptionLogic.Progress getProgress() {
        return m_progress;
    }

    private BaseTableModel<A, K, R> m_tableModel;

    /**
     * The model of the table's rows, made once with createTableModel.
     */
    public BaseTableModel<A, K, R> currentTableModel() {
        // Cached only once non-null: since createTableModel here returns null, each call tries
        // again until a subclass returns a model.
        if (m_tableModel == null) {
            m_tableModel = createTableModel();
        }
        return m_tableModel;
    }

    public BaseTableModel<A, K, R> createTableModel() {
        return null;
    }

    /**
     * The table's data is asked for again.
     */
    public void onResubscribe() {
        // Goes through resubscribe, so a pending ignoreSubscribeRequest swallows this one request
        // and clears.
        resubscribe();
    }

    public void onActivityDestroyed(A activity) {
    }
}
