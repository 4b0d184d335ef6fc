/*
 * Abstract portfolio table that mixes position rows with cash rows, cash headers and section
 * headers. The constructor picks the forex or common portfolio type from AppSettings. It reuses
 * the context's subscription or builds one through the abstract createSubscription, makes that
 * subscription the model callback, and applies sort settings. getRowViewType maps row kinds to int
 * view types, and the same ints select the renderer, the view holder layout and the adapter's cell
 * holder, so those four methods must agree when a type changes. The nested adapter reads rows from
 * the subscription's table data source and passes clicks and data changes back to the table.
 */
package atws.activity.portfolio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.DataSource;
import atws.shared.persistent.AppSettings;
import atws.shared.ui.table.CellHolder;
import atws.shared.ui.table.RowCellHolder;
import atws.shared.ui.table.RowRecord;
import atws.shared.ui.table.TableAdapter;
import atws.shared.ui.table.TableHost;
import atws.shared.ui.table.TableModel;
import atws.shared.ui.table.TableRenderer;
import atws.shared.ui.table.TableRenderers;
import atws.shared.util.BaseUIUtil;

import cash.CashRowHolder;

import contract.Conid;

import control.AppFeatures;

import java.util.List;

import model.TableRow;

import resources.StringResources;

import tabledata.TableRowData;

import tablesupport.TableLayoutHelper;

import uportfolio.PortfolioSorting;
import uportfolio.UPortfolioType;

public abstract class PortfolioCashTable extends PortfolioTableView<PortfolioTableModel.PortfolioRow> {

    /**
     * A static switch shared by every table; when set, getRowCount returns 1 instead of the
     * viewport row count.
     */
    public static boolean forceSingleRow;

    /**
     * Picked once when the class loads, so switching the Impact feature later does not change the
     * cash row layout.
     */
    public static final int cashRowLayout = AppFeatures.isImpact() ? R.layout.impact_portfolio_cash_row : R.layout.portfolio_cash_row;

    public PortfolioCashTable(PortfolioTableContext model, PortfolioTableModel subscriptionModel) {
        super(model, AppSettings.instance.isFxPortfolio() ? UPortfolioType.COMMON_FOREX : UPortfolioType.COMMON, subscriptionModel, AppFeatures.isImpact() ? R.layout.impact_portfolio_row : R.layout.portfolio_position_row, -1, AppFeatures.isImpact() ?
                R.layout.impact_table_header_row : R.layout.portfolio_table_header_row, createDefaultRenderer());
        // An existing subscription on the context is reused; a new one is created only when it is
        // absent, from the table model and a key built by the context.
        BasePortfolioSubscription subscription = model.getBasePortfolioSubscription();
        if (subscription == null) {
            subscription = this.createSubscription(this.getCashSubscriptionModel(), model.createSubscriptionKey());
        }

        this.setSubscription(subscription);
        ((PortfolioTableModel) this.getModel()).setCallback(subscription);
        this.setHasStableIds(true);
        this.applySortSettings();
    }

    public static int getRowCount(PortfolioTableContext table) {
        return forceSingleRow ? 1 : table.getViewportRowsCount();
    }

    public static TableRenderer createDefaultRenderer() {
        return TableRenderers.defaultRenderer();
    }

    public final PortfolioTableContext getCashModel() {
        return (PortfolioTableContext) this.getTableContext();
    }

    public abstract BasePortfolioSubscription createSubscription(PortfolioTableModel tableModel, BaseSubscription.SubscriptionKey subscriptionKey);

    public PortfolioTableModel getCashSubscriptionModel() {
        return (PortfolioTableModel) this.getModel();
    }

    public abstract String getHeaderLayoutName();

    @Override
    public void refresh() {
        // The superclass refresh runs first, then the model reloads its data.
        super.refresh();
        this.getCashSubscriptionModel().reloadData();
    }

    public void refreshCashModel() {
        this.getCashSubscriptionModel().recalculate();
    }

    @Override
    public TableModel createModel(TableHost dataSourceFilter) {
        PortfolioTableContext cashModel = this.getCashModel();
        PortfolioSorting sorting = AppSettings.instance.getPortfolioSorting();
        boolean ascending = AppSettings.instance.isPorfolioSortingAscending();
        boolean absolute = AppSettings.instance.isPortfolioSortingAbs();
        return new PortfolioTableModel((PortfolioCashTable) dataSourceFilter, AppSettings.instance.isFxPortfolio() ? UPortfolioType.COMMON_FOREX : UPortfolioType.COMMON, sorting, ascending, absolute, getRowCount(cashModel), 0, null, null);
    }

    @Override
    public TableLayoutHelper<PortfolioTableModel.PortfolioRow> createTableHelper(Context context) {
        return new TableLayoutHelper<>(context, this, false);
    }

    @Override
    public int getStartPadding() {
        return AppFeatures.isImpact() ? StringResources.getDimension(R.dimen.general_gap) : super.getStartPadding();
    }

    @Override
    public int getEndPadding() {
        return AppFeatures.isImpact() ? StringResources.getDimension(R.dimen.general_gap) : super.getEndPadding();
    }

    @Override
    public int getRowViewType(PortfolioTableModel.PortfolioRow portfolioRow) {
        // The checks run in order: cash row gives 14, cash header 15, other header 18, sub-row 13,
        // and any remaining position row 3 in Impact mode or 4 otherwise.
        if (portfolioRow.isCashRow()) {
            return 14;
        } else if (portfolioRow.isCashHeader()) {
            return 15;
        } else if (portfolioRow.isHeader()) {
            return 18;
        } else {
            return portfolioRow.isSubRow() ? 13 : (AppFeatures.isImpact() ? 3 : 4);
        }
    }

    @Override
    public TableRenderer<PortfolioTableModel.PortfolioRow> getRenderer(int rowType) {
        // Cash rows (14) get renderer(false); every other type uses the superclass renderer.
        if (rowType == 14) {
            return TableRenderers.renderer(false);
        } else {
            return super.getRenderer(rowType);
        }
    }

    @Override
    public TableAdapter<PortfolioTableModel.PortfolioRow, Conid, TableRowData> createAdapter() {
        return new PortfolioCashTableAdapter();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 14 inflates cashRowLayout with the type's renderer in Impact mode, and uses a
        // legacy holder otherwise. Type 15 builds a header with the subclass's header layout name
        // and the FAQ string. Type 18 builds a plain header. All other types go to the superclass.
        if (viewType == 14) {
            if (AppFeatures.isImpact()) {
                return this.createRowHolder(this.inflateRow(cashRowLayout, parent), this.getRenderer(viewType), viewType);
            } else {
                return this.createLegacyRowHolder(parent, viewType, cashRowLayout);
            }
        } else {
            if (viewType == 15) {
                return this.createHeaderHolder(parent, viewType, R.layout.portfolio_header_row, true, this.getHeaderLayoutName(), R.string.CONVERT_CURRENCY_FAQ_HEADER);
            }

            if (viewType == 18) {
                return this.createHeaderHolder(parent, viewType, R.layout.portfolio_header_row, true, null, 0);
            }
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    public class PortfolioCashTableAdapter extends TableAdapter<PortfolioTableModel.PortfolioRow, Conid, TableRowData> {

        public PortfolioCashTableAdapter() {
        }

        @Override
        public CellHolder createHolder(View parent, PortfolioTableModel.PortfolioRow row) {
            return new RowCellHolder(parent);
        }

        @Override
        public CellHolder createHolderForType(View parent, int rowType) {
            // Only type 4, which occurs outside Impact mode, gets this holder. legs_label is
            // looked up once in the parent's parent, then shown or hidden on each bind depending
            // on whether the record's contract has legs. A null row record hides it.
            if (rowType == 4) {
                final View legsLabel = ((ViewGroup) parent.getParent()).findViewById(R.id.legs_label);
                return new RowCellHolder(parent) {
                    @Override
                    public void bind(TableRow<RowRecord, TableRowData> row) {
                        super.bind(row);
                        RowRecord r = row.getRowData();
                        boolean hasHolder = r != null ? r.getRecord().getContractDetails().hasLegs() : false;
                        BaseUIUtil.setVisible(legsLabel, hasHolder);
                    }
                };
            } else {
                // Type 14 outside Impact mode gets a CashRowHolder; every other type returns null.
                return rowType == 14 && !AppFeatures.isImpact() ? new CashRowHolder(PortfolioCashTable.this.activity(), parent) : null;
            }
        }


        @Override
        public void onRowClick(PortfolioTableModel.PortfolioRow row) {
            PortfolioCashTable.this.selectRow(row);
        }

        @Override
        public boolean updateRows(int startPosition, List<PortfolioTableModel.PortfolioRow> rows) {
            // After the rows update, the adapter's current filter text is copied into the model so
            // both use the same filter.
            boolean change = super.updateRows(startPosition, rows);
            PortfolioCashTable.this.getCashSubscriptionModel().setFilterText(this.getFilter());
            return change;
        }

        @Override
        public DataSource<Conid, TableRowData> getDataSource() {
            // Rows always come from the subscription's table data source, not from the model
            // directly.
            return PortfolioCashTable.this.getSubscription().getTableDataSource();
        }

        @Override
        public void onDataChanged() {
            PortfolioCashTable.this.notifyChange();
        }

    }
}
