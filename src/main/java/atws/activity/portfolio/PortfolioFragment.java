/*
 * Shows the positions portfolio as a scrolling table with pull-down refresh and header sort
 * controls. When the view is created it reuses the table model held by the located subscription,
 * unless the stored screen max height differs from the current one. It then builds a
 * PortfolioCashTable adapter over that model and attaches it to the recycler view, and only after
 * that creates the pull-down controller, which reads the adapter's refresh state. Header sort
 * callbacks and sort completion go through m_pullDownAdapter, row taps go through m_listItemClick,
 * and non-base cash positions open a currency conversion sheet.
 */
package atws.activity.portfolio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import atws.activity.base.BaseActivity;
import atws.activity.fxconversion.ConvertOrCloseCurrencyBottomSheetFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.persistent.AppSettings;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.FixedColumnTableLayoutManager;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.TableAdapter;
import atws.shared.ui.table.TableLayoutCache;
import atws.shared.util.BaseUIUtil;
import app.attrs.AppClient;
import app.attrs.SubscriptionRegistrar;
import atws.shared.app.FeatureFlags;
import resources.StringResources;
import configmenu.ConfigMenuUtils;

import java.util.List;

import portfolio.Position;
import ob.SettingsClient;
import ob.SettingsMessage;
import t5.SettingsCallback;
import rows.RowItem;
import rows.RowItems;

import org.json.JSONException;

import uportfolio.UPortfolioType;

public class PortfolioFragment extends BaseRegularPortfolioFragment<PortfolioFragmentSubscription> {

    /**
     * Replaced on every setTableAdapter call; both adapter() and regularPortfolioAdapter() hand
     * out this same instance.
     */
    private PortfolioCashTable m_adapter;
    /**
     * Assigned at the end of onViewCreatedGuarded, after m_adapter exists, so its constructor can
     * copy the adapter's refresh state.
     */
    private PullDownAdapter m_pullDownAdapter;
    private TextView m_loadingText;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
    }

    @Override
    public BaseTableAdapter adapter() {
        return m_adapter;
    }

    /**
     * When attached to a BaseActivity, builds the positions page config items. Their callbacks
     * reload the portfolio controller or switch its portfolio type, and read the current column
     * layout. With no activity it falls back to the inherited list.
     */
    @Override
    public List<PageConfigContext<?>> configItemsList() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            return PortfolioPages.POSITIONS.configItemsList(baseActivity, new PortfolioPages.PortfolioConfigActions() {
                @Override
                public ColumnLayout getColumnModel() {
                    return getColumnLayout();
                }

                @Override
                public void refreshView() {
                    m_adapter.portfolioController().reload();
                }

                @Override
                public void onPortfolioTypeChanged(UPortfolioType uPortfolioType) {
                    m_adapter.portfolioController().setPortfolioType(uPortfolioType);
                }
            });
        }
        return super.configItemsList();
    }

    @Override
    public void onPositionClickAction(Position position) {
        // Only cash in a non-base currency opens the convert-or-close sheet; base currency cash
        // and all other positions take the inherited click handling.
        if (position.isCash() && !position.isBaseCurrency()) {
            ConvertOrCloseCurrencyBottomSheetFragment.convertCurrencyOrShowDialog(getChildFragmentManager(), requireActivity(), "cls1pch", position);
        } else {
            super.onPositionClickAction(position);
        }
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        m_loadingText = (TextView) view.findViewById(R.id.loading_text);
        initRecyclerView();
        // The stored height is compared with the current one, then overwritten, so the next view
        // creation compares against this screen's height.
        int lastCalculatedMaxHeight = AppSettings.instance.getPortfolioScreenMaxHeight();
        int currMaxHeight = ConfigMenuUtils.getScreenMaxHeight();
        boolean maxHeightChanged = BaseUIUtil.heightChanged(lastCalculatedMaxHeight, currMaxHeight);
        AppSettings.instance.setPortfolioScreenMaxHeight(currMaxHeight);

        BasePortfolioSubscription2 subscription = locateSubscription();
        PortfolioTableModel model = null;
        if (subscription != null) {
            model = (PortfolioTableModel) subscription.getPortfolioModel();
        }
        // When the height changed, the saved model is dropped and the adapter is built with a null
        // model, so rows start from scratch for the new height.
        if (maxHeightChanged && subscription != null) {
            // start without the saved model when the screen height has changed
            SubscriptionRegistrar.register(null);
            model = null;
        }
        if (!AppClient.getInstance().canTrade()) {
            TableLayoutCache.instance().reset();
        }
        // Must run before the PullDownAdapter is built, since that constructor reads m_adapter's
        // refresh state.
        setTableAdapter(model);
        OneWayScrollPaceableRecyclerView rv = getRecyclerView();
        if (rv != null) {
            rv.addOnScrollListener(new RegularScrollListener());
            rv.setOnRowClickListener(m_listItemClick);
        } else {
            logger().err(".onViewCreatedGuarded can't init recycler view. View is absent");
        }
        // Kept last: the adapter's header and sort-complete callbacks dereference
        // m_pullDownAdapter, so they rely on this assignment having happened.
        m_pullDownAdapter = new PullDownAdapter(rv, getSwipeRefresh());
    }

    @Override
    public void onViewportPositionChanged(int pos) {
        // A plain viewport change never selects and scrolls; only a pending scroll-to-top request
        // turns that on, in the private overload.
        final boolean selectAndScroll = false;
        // Reads the scroll offset from the layout manager, which must be a
        // FixedColumnTableLayoutManager for this cast to hold.
        final int scrollOffset = ((FixedColumnTableLayoutManager) getRecyclerView().getLayoutManager()).getScrollOffset();
        onViewportPositionChanged(selectAndScroll, pos, scrollOffset);
    }

    @Override
    public PortfolioTableView regularPortfolioAdapter() {
        return m_adapter;
    }

    private void setTableAdapter(PortfolioTableModel model) {
        // Subscription creation is routed to getOrCreateSubscription, so a recreated adapter can
        // reuse an existing subscription instead of making a new one per adapter.
        m_adapter = new PortfolioCashTable(PortfolioFragment.this, model) {
            @Override
            public BasePortfolioSubscription createSubscription(PortfolioTableModel model2, BaseSubscription.SubscriptionKey key) {
                return getOrCreateSubscription(model2);
            }

            @Override
            public String getHeaderLayoutName() {
                return "atws_convert_currency";
            }

            @Override
            public void onSortCompleted(boolean sorted) {
                super.onSortCompleted(sorted);
                // Ends the pull-down refresh indicator once sorting finishes, whether or not the
                // rows were actually reordered.
                m_pullDownAdapter.onRefreshComplete();
            }

            @Override
            public HeaderHolder createHeaderHolder(View v, ColumnLayout<PortfolioTableModel.PortfolioRow> model2, int positionsType) {
                // The header holder keeps no sort state of its own; its label, selection, reset
                // and refreshed flag all come from m_pullDownAdapter, so header and controller
                // always agree.
                return new PullDownHeaderHolder(v, model2, positionsType) {

                    @Override
                    public String sortLabel() {
                        return m_pullDownAdapter.getSortLabel();
                    }

                    @Override
                    public void onSortSelected(int sortType) {
                        m_pullDownAdapter.applySort(sortType);
                    }

                    @Override
                    public void onSortReset() {
                        m_pullDownAdapter.resetSortState();
                    }

                    @Override
                    public boolean isRefreshed() {
                        return m_pullDownAdapter.isSortRefreshed();
                    }
                };
            }
        };
        // m_loadingText is looked up in onViewCreatedGuarded before this method runs, so the
        // adapter receives the real view.
        m_adapter.setLoadingText(m_loadingText);
        RecyclerView rv = getRecyclerView();
        if (rv != null) {
            rv.setAdapter(m_adapter);
        } else {
            throw new IllegalStateException("Can't set adapter to missed recycler view");
        }
    }

    /**
     * Pull-to-refresh controller for the table. It starts with the spinner matching the adapter's
     * current refresh state, so a view recreated mid-refresh keeps showing progress. With no
     * adapter the spinner starts off.
     */
    public class PullDownAdapter extends PortfolioRefreshController {
        public PullDownAdapter(OneWayScrollPaceableRecyclerView rv, SwipeRefreshLayout swipeRefresh) {
            super(rv, swipeRefresh);
            boolean refreshInProgress = false;
            if (m_adapter != null) {
                refreshInProgress = m_adapter.portfolioController().refreshState().isInProgress();
                m_refreshing = refreshInProgress;
            }
            setRefreshing(refreshInProgress);
        }

        @Override
        public void onRefresh() {
            super.onRefresh();
            // After the inherited refresh, the cash rows are reloaded too; completion is signalled
            // later through onSortCompleted.
            m_adapter.refreshCashModel();
        }

        @Override
        public Activity getActivity2() {
            return PortfolioFragment.this.getActivity();
        }
    }

    /**
     * Taps at an index at or beyond the row count are logged and dropped. For example, with 5 rows
     * a tap at index 5 is ignored. Rows that RowItems marks as ignored are swallowed silently, and
     * any other row passes its index, item and position to onPositionItemClick.
     */
    private final TableAdapter.OnRowClickListener m_listItemClick = new TableAdapter.OnRowClickListener() {
        @Override
        public void onRowClick(int position, RecyclerView.Adapter adapter) {
            final int size = m_adapter.getRows().size();
            if (position < size) {
                RowItem item = (RowItem) m_adapter.getRow(position);
                if (RowItems.isIgnored(item)) {
                    return;
                }
                Position sourcePos = item.position();
                onPositionItemClick(position, item, sourcePos);
                return;
            }
            logger().err(".m_listItemClick.onRowClick ignored click on row num " + position + " since out of rows num=" + size);
        }
    };

    @Override
    public boolean configItemsPresent() {
        // Always true, so this page always offers its config menu.
        return true;
    }

    public void setupComboPositionsConfigItem(BaseActivity activity, List<PageConfigContext<? extends Object>> itemsList, Runnable refreshPortfolioTablePage) {
        // The combo-legs switch is added only when combo positions are supported.
        if (c6.ComboPositions.supported()) {
            // Toggling flips the local setting first, then sends the new value to the settings
            // service under key "c". The success handler does nothing. The page is refreshed right
            // away, without waiting for the service's reply.
            Runnable changeRunnable = () -> {
                AppSettings.instance.setComboPositionsEnabled(!AppSettings.instance.isComboPositionsEnabled());

                SettingsMessage confirmParams = new SettingsMessage();
                confirmParams.putBoolean("c", AppSettings.instance.isComboPositionsEnabled());
                SettingsClient.send(confirmParams, new SettingsCallback(confirmParams, "setupComboPosEnable") {
                    @Override
                    public Activity activity() {
                        return activity;
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
                refreshPortfolioTablePage.run();
            };
            itemsList.add(new PageConfigContext<>(StringResources.getString(R.string.GROUP_COMBO_LEGS), PageConfigContext.PageConfigType.SWITCH, changeRunnable, AppSettings.instance.isComboPositionsEnabled(), "DisplayComboPositions"));
        }
    }

    @Override
    public int layoutResId() {
        return R.layout.portfolio_new;
    }

    @Override
    public PortfolioFragmentSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        PortfolioTableModel portfolioTableModel = null;
        // Only a PortfolioTableModel passed as the first argument is used; a missing, empty or
        // other-typed argument list yields a subscription with a null model.
        if (args != null && args.length > 0 && args[0] instanceof PortfolioTableModel) {
            portfolioTableModel = (PortfolioTableModel) args[0];
        }
        return new PortfolioFragmentSubscription(portfolioTableModel, key);
    }

    private void onViewportPositionChanged(boolean selectAndScroll, int idx, int scrollOffset) {
        // The scroll-to-top request is consumed once: the flag is cleared here, so only the next
        // viewport change forces selection and scrolling.
        if (m_scrollToTopRequested) {
            m_scrollToTopRequested = false;
            selectAndScroll = true;
        }
        if (m_adapter != null) {
            m_adapter.getPortfolioParent().setRowSelected(idx, selectAndScroll);
        }
    }
}
