/*
 * Drives the portfolio RecyclerView table. It builds row holders with an optional FAQ icon, routes
 * row clicks to the PortfolioTableContext, and turns column sort requests into PortfolioSorting
 * calls on a BaseQueuedPortfolioPresenter, showing progress for slow-sorting columns. Both the
 * field name a column sorts by and the column a saved sorting maps back to depend on the server's
 * web-app portfolio columns flag. An extra footer item is counted only when supportsFooter returns
 * true; footer holders are created for view type 5 and filled through BaseRowHolder.bind.
 */
package atws.activity.portfolio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import atws.app.R;
import atws.shared.activity.base.BaseSubscriptionLogic;
import atws.shared.columnchooser.WebAppColumn;
import atws.shared.persistent.AppSettings;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.BaseTableModel;
import atws.shared.ui.table.CellsGroup;
import atws.shared.ui.table.Column;
import atws.shared.ui.table.FixedColumnRowLayout;
import atws.shared.ui.table.TableAdapter;
import atws.shared.ui.table.TableContext;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.LinksUtils;

import text.StringUtils;

import clarification.ClarificationView;

import column.WebColumnOptionData;

import control.AppContext;
import control.AppFeatures;

import crypto.ContractClarificationOrigin;

import instrumentcolumn.InstrumentColumn;

import java.util.List;

import partitions.PartitionSettings;

import portfolio.Position;

import portfoliorows.PortfolioRowData;

import resources.StringResources;

import uportfolio.PortfolioSorting;
import uportfolio.UPortfolio;
import uportfolio.UPortfolioType;

import utils.AppLogger;

/**
 * Recycler adapter for the portfolio table
 */
public abstract class PortfolioRecyclerAdapter<RowType extends PortfolioRowData> extends BaseTableAdapter<RowType> {

    /**
     * Set by setSubscription. onSort reads its progress indicator during a slow sort, so it must
     * be set before such a sort can run.
     */
    public BasePortfolioSubscription s_subscription;
    public final UPortfolioType portfolioType;
    public final boolean hasFooter;

    public PortfolioRecyclerAdapter(TableContext activeDescriptor, UPortfolioType portfolioType, BaseTableModel presenter,
                                    int headerCellLayoutId, int rowLayoutId, int tableLayoutId, CellsGroup<RowType> cellsGroup) {
        super(activeDescriptor, presenter, headerCellLayoutId, rowLayoutId, tableLayoutId, cellsGroup);
        this.portfolioType = portfolioType;
        // supportsFooter is called from the constructor, so a subclass override runs before that
        // subclass's fields are assigned and must not read them.
        this.hasFooter = supportsFooter();
    }

    public void setSubscription(BasePortfolioSubscription subscription) {
        s_subscription = subscription;
    }

    public BasePortfolioSubscription getSubscription() {
        return s_subscription;
    }

    public static boolean isFaqLinkVisible(String faqKey, Object o) {
        // True only when VIEW_FILTER accepts the object and the FAQ key is not empty.
        return BaseUIUtil.VIEW_FILTER.accept(o) && !StringUtils.isEmpty(faqKey);
    }

    public static void openFaqLink(String faqKey, int faqId, View v) {
        // The FAQ is opened by key and id; the view argument is not used.
        LinksUtils.openFaq(faqKey, faqId);
    }

    @Override
    public int getScrollableViewId() {
        return R.id.row_scrollable;
    }

    public static UPortfolioType getPortfolioType(PortfolioRecyclerAdapter adapter) {
        return adapter.portfolioType;
    }

    @Override
    public Integer getFooterViewType(int headerType, int viewType, int position) {
        // Example: with a footer, headerType 3 and viewType 5 give view type 19, and any other
        // pair defers to the base class. Because isFooterPosition here returns true for every
        // position, the position does not matter unless a subclass overrides it.
        if (hasFooter && isFooterPosition(position) && headerType == viewType - 1 - 1) {
            return 19;
        } else {
            return super.getFooterViewType(headerType, viewType, position);
        }
    }

    @Override
    public boolean isFooterPosition(int position) {
        return true;
    }

    public boolean supportsFooter() {
        // Returns false here, so the adapter has no footer unless a subclass overrides this.
        return false;
    }

    @Override
    public boolean onSort(Column column, Boolean sortDirection,
                          boolean respectMultiColumnSetting, boolean isPortfolioActivityStarted) {
        // Only an explicit false means descending; null or true sorts ascending.
        boolean isDescSort = sortDirection != null && !sortDirection;

        // Symbol and instrument columns take the else branch and sort by INSTRUMENT. A null column
        // fails every instanceof test and ends at the warning below.
        if (!(column instanceof PortfolioSymbolColumn) &&
                !(column instanceof InstrumentColumn)) {
            // Unrealized P&L columns are checked before the general web-app column handling.
            if (column instanceof UnrealizedPnlColumn) {
                BaseTableModel tableModel = getTableModel();
                if (tableModel instanceof BaseQueuedPortfolioPresenter) {
                    return ((BaseQueuedPortfolioPresenter) tableModel).applyFilter(
                            PortfolioSorting.UNREALIZED_PL, isDescSort, respectMultiColumnSetting, isPortfolioActivityStarted);
                }
            } else if (column instanceof WebAppColumn) {
                String fieldName = getSortFieldName((WebAppColumn) column);
                // A web-app column with an empty sort field name falls through to the warning and
                // returns false.
                if (StringUtils.isNotEmpty(fieldName)) {
                    boolean hasSlowSorting = hasSlowSorting((WebAppColumn) column);
                    PortfolioSorting sortingType = PortfolioSorting.fromFieldName(fieldName);
                    boolean sortChanged = false;
                    BaseTableModel presenter = getTableModel();
                    if (presenter instanceof BaseQueuedPortfolioPresenter) {
                        sortChanged = ((BaseQueuedPortfolioPresenter) presenter).applyFilter(sortingType,
                                isDescSort, respectMultiColumnSetting, isPortfolioActivityStarted);
                    }
                    // Progress is shown only when the presenter actually changed the sorting and
                    // the column is flagged slow. The message is REFRESHING_SORT when the activity
                    // has started, and WAIT otherwise.
                    if (sortChanged && hasSlowSorting) {
                        BaseSubscriptionLogic.Progress progress = getSubscription().getProgress();
                        progress.setMessage(StringResources.getString(isPortfolioActivityStarted ? R.string.REFRESHING_SORT : R.string.WAIT));
                        progress.show();
                    }
                    return sortChanged;
                }
            }
        } else {
            BaseTableModel presenter = getTableModel();
            if (presenter instanceof BaseQueuedPortfolioPresenter) {
                return ((BaseQueuedPortfolioPresenter) presenter).applyFilter(PortfolioSorting.INSTRUMENT, isDescSort,
                        respectMultiColumnSetting, isPortfolioActivityStarted);
            }
        }

        // Reached whenever no branch returned, including when the table model is not a
        // BaseQueuedPortfolioPresenter.
        if (column == null) {
            AppLogger.warn("Portfolio.onSort called with null column");
        } else {
            AppLogger.warn("Portfolio doesn't support sorting by column with id=" + column.getId() + " & Column Name=" + column.getName());
        }
        return false;
    }

    public RecyclerView.ViewHolder createRowHolder(ViewGroup parent, int viewType, int layoutId) {
        // Builds a plain row: no FAQ key, FAQ id 0, and no web-app wrapping.
        return createRowHolderWithFaq(parent, viewType, layoutId, false, null, 0);
    }

    public RecyclerView.ViewHolder createRowHolderWithFaq(
            ViewGroup parent, int viewType, int layoutId, boolean isWebApp, String faqKey, int faqId) {
        CellsGroup<RowType> cellsGroup = getCellsGroup(viewType);

        // The row is inflated without being attached to the parent.
        View row = inflater.inflate(layoutId, parent, false);
        // Icon visibility is decided by isFaqLinkVisible for this FAQ key, and a click opens the
        // FAQ with this key and id.
        BaseUIUtil.setVisibleWithClick(row.findViewById(R.id.header_faq_icon),
                input -> isFaqLinkVisible(faqKey, input),
                v -> openFaqLink(faqKey, faqId, v));
        BaseTableAdapter<RowType>.CellsHolder cellHolders = createCells(true, row, cellsGroup, viewType);

        return createViewHolder(viewType, row, wrapCells(row, cellHolders, isWebApp));
    }

    public BaseTableAdapter<RowType>.RowViewHolder createViewHolder(int viewType, View row, BaseTableAdapter<RowType>.CellsHolder cells) {
        // Hook that lets subclasses supply their own row holder type.
        return new RowViewHolder(row, cells, null);
    }

    @Override
    public void onRowClick(RowType row) {
        Position position = row.getPosition();
        // Rows without a position ignore the click.
        if (position != null) {
            TableContext tableContext = getTableContext();
            // Only a PortfolioTableContext can handle the click; any other context just logs an
            // error.
            if (tableContext instanceof PortfolioTableContext) {
                ((PortfolioTableContext) tableContext).onPositionClickAction(position);
            } else {
                AppLogger.error("Failed to open contract details for " +
                        "leg. Context is not instance of IBasePortfolioTableContext");
            }
        }
    }

    public String getSortFieldName(WebAppColumn column) {
        // The server flag is parsed as a boolean that defaults to false. When it is true the
        // web-app field name is used, otherwise the legacy field name.
        return AppLogger.parseBoolean(AppContext.instance().serverFeatures().webAppPortfolioColumns(), false) ?
                column.getWebAppFieldName() : column.getFieldName();
    }

    public boolean hasSlowSorting(WebAppColumn column) {
        if (column != null) {
            // Returns true as soon as any option of the column is SLOW_SORTING; a null column
            // gives false.
            for (WebColumnOptionData data : column.getColumnData().getOptions()) {
                if (data.getType() == WebColumnOptionData.Type.SLOW_SORTING) {
                    return true;
                }
            }
        }
        return false;
    }

    public final Column findSortColumn(PortfolioSorting sorting) {
        Column column;
        // Uses the same flag as getSortFieldName, so a restored column matches how sorting was
        // requested. Without the flag, only INSTRUMENT and UNREALIZED_PL map to columns (ids
        // "INSTRUMENT" and "UNREALIZED_PL"); any other sorting gives null.
        if (AppLogger.parseBoolean(AppContext.instance().serverFeatures().webAppPortfolioColumns(), false)) {
            String fieldName = PortfolioSorting.toWebAppSorting(sorting).getFieldName();
            column = getColumns().findById(fieldName);
        } else {
            String fieldName = sorting.getFieldName();
            column = PortfolioSorting.INSTRUMENT.getFieldName().equals(fieldName) ? getColumns().findById("INSTRUMENT")
                    : PortfolioSorting.UNREALIZED_PL.getFieldName().equals(fieldName) ? getColumns().findById("UNREALIZED_PL") : null;
        }
        return column;
    }

    public void restoreSorting() {
        // The saved sorting in AppSettings is the one PortfolioTableModel.applyFilter writes.
        Column column = findSortColumn(AppSettings.instance.getPortfolioSorting());
        // When no column matches, the saved sorting is not restored. The second argument is the
        // saved ascending flag.
        if (column != null) {
            sortController.setSortColumn(column, AppSettings.instance.isPorfolioSortingAscending(),
                    AppSettings.instance.isPortfolioSortingAbs());
        }
    }

    public void onSortCompleted(boolean isPortfolioActivityStrated) {
        // The flag is not used; the sort controller is told the sort finished in every case.
        sortController.finishSorting();
    }

    @Override
    public int getFixedRowLayout() {
        // The fixed and scrollable row layouts both switch to their leg variants while partitions
        // are enabled.
        return PartitionSettings.isEnabled() ? R.layout.leg_row_layout_fixed : super.getFixedRowLayout();
    }

    @Override
    public int getScrollableRowLayout() {
        return PartitionSettings.isEnabled() ? R.layout.leg_row_layout_scrollable : super.getScrollableRowLayout();
    }

    @Override
    public int getItemCount() {
        // Adds one item whenever hasFooter is set, since isFooterPosition is true here: 10 rows
        // give the base count plus 1.
        return super.getItemCount() + (hasFooter && isFooterPosition(getRows().size()) ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View-type-5 holders are footers built by onCreateViewHolder and filled through bind();
        // view-type-19 holders are left unbound.
        if (holder.getItemViewType() == 5) {
            ((BaseRowHolder) holder).bind();
        } else if (holder.getItemViewType() == 19) {
            // don't bind
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View type 5 is handled here, before the base class sees it.
        if (viewType == 5) {
            return createFooterViewHolder(viewGroup, viewType);
        }
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Attach-aware holders are notified before the base handling runs.
        if (holder instanceof BasePortfolioFragment.AttachAwareViewHolder) {
            ((BasePortfolioFragment.AttachAwareViewHolder) holder).onAttached();
        }
        super.onViewAttachedToWindow(holder);
    }

    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        // Only view type 5 is supported; any other type throws IllegalStateException.
        switch (viewType) {
            case 5:
                View view = inflater.inflate(R.layout.portfolio_recyclerview_empty_footer, parent, false);
                return createFooterHolder(view);
            default:
                throw new IllegalStateException("Footer view holder not supported with type " + viewType);
        }
    }

    public RecyclerView.ViewHolder createFooterHolder(View view) {
        // Hook that lets subclasses supply their own footer holder.
        return new FooterViewHolder(view);
    }

    /**
     * Holders that fill themselves through bind() instead of from row data.
     */
    public abstract class BaseRowHolder extends RecyclerView.ViewHolder {

        public BaseRowHolder(View view) {
            super(view);
        }

        public abstract void bind();
    }

    public class FooterViewHolder extends BaseRowHolder {

        public final ClarificationView clarificationView;
        public final View brandLabel;
        public final View fabPlaceholder;
        public final TextView disclaimerLink;

        public FooterViewHolder(View view) {
            this(view, true);
        }

        public FooterViewHolder(View view, boolean hasClarificationView) {
            super(view);
            fabPlaceholder = itemView.findViewById(R.id.fab_placeholder);
            ((FixedColumnRowLayout) itemView).setFixedColumnVisible(false);
            clarificationView = hasClarificationView ?
                    new ClarificationView(itemView, -1) : null;
            brandLabel = itemView.findViewById(R.id.brandLabel);
            disclaimerLink = itemView.findViewById(R.id.disclaimer_link);
        }

        @Override
        public void bind() {
            // The FAB placeholder is visible exactly when BaseUIUtil.isFabShown is true.
            BaseUIUtil.setVisible(fabPlaceholder, BaseUIUtil.isFabShown());
            if (clarificationView != null) {
                // The portfolio is looked up by this adapter's type. A null portfolio or an empty
                // symbol list leaves the clarification view untouched.
                UPortfolio portfolio = AppContext.instance().getPortfolio(
                        PortfolioRecyclerAdapter.getPortfolioType(PortfolioRecyclerAdapter.this));
                if (portfolio != null) {
                    List<String> symbols = portfolio.getSymbolsToClarify();
                    if (!symbols.isEmpty()) {
                        clarificationView.show(symbols, ContractClarificationOrigin.POSITION);
                    }
                }
            }
            // The brand label shows only when the feature is on and branding is not hidden.
            BaseUIUtil.setVisible(brandLabel, AppFeatures.showBrandLabel() &&
                    !AppContext.isBrandingHidden());
            BaseUIUtil.fillDisclaimer(disclaimerLink, null);
        }
    }
}
