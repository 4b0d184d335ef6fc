/*
 * Keeps a map of positions keyed by conid, or by "CASH/" plus currency for cash balances. The map
 * is filled from the subscription that onShow starts. Each onPositions call merges rows into the
 * map, then either rebuilds the table's rows or just redraws them in place. Sorting, the filter
 * text and the zero-position setting apply only when showRows rebuilds. reload and
 * setPortfolioType drop the subscription and start it again.
 */
package portfoliopresenter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import account.Account;
import atws.activity.portfolio.PortfolioRecyclerAdapter;
import atws.shared.persistent.AppSettings;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.TableBase;
import control.AppContext;
import portfolio.Partition;
import portfolio.Position;
import portfoliorows.PortfolioTableRow;
import portfoliotable.PortfolioView;
import presenters.PortfolioPresenter;
import text.StringUtils;
import uportfolio.PortfolioSorting;
import uportfolio.UPortfolio;
import uportfolio.UPortfolioListener;
import uportfolio.UPortfolioType;

/**
 * Subscribes the account's positions while the table shows and gives the table its rows: the
 * header row, the positions sorted as set, without zero positions when they are hidden, then the
 * cash balances.
 */
public class PortfolioTablePresenter implements PortfolioPresenter, UPortfolioListener {
    private final PortfolioView m_view;
    /**
     * Guarded by synchronizing on itself, because onPositions may run on another thread than the
     * one calling showRows. Insertion order is kept.
     */
    private final Map<String, Position> m_positions = new LinkedHashMap<>();
    private UPortfolioType m_type;
    private PortfolioSorting m_sorting;
    private boolean m_descending;
    private UPortfolio m_portfolio;
    /**
     * False until the first onPositions after each subscribe or reload. isSnapshotReceived reports
     * it.
     */
    private volatile boolean m_snapshotReceived;
    private volatile boolean m_loading;
    private String m_filterText = "";

    public PortfolioTablePresenter(PortfolioView view, UPortfolioType type, PortfolioSorting sorting, boolean ascending, boolean hideZeroPositions,
                                   int contractWidth, int lastWidth, Integer commonContractInfoOption, Integer accountContractInfoOption) {
        m_view = view;
        m_type = type;
        m_sorting = sorting;
        // Stored inverted, because the comparator reverses only for descending order.
        m_descending = !ascending;
    }

    @Override
    public void onShow() {
        // A second show with a live subscription only redraws rows already received.
        if (m_portfolio != null) {
            if (m_snapshotReceived) {
                showRows();
            }
            return;
        }
        Account account = AppContext.instance().currentAccount();
        if (account == null) {
            return;
        }
        m_loading = true;
        m_portfolio = AppContext.instance().getPortfolio(m_type);
        m_portfolio.addListener(this);
        // The first argument lists the row types (positions and cash) and the second the fields
        // each row carries.
        m_portfolio.subscribe("1,POSITIONS,CASH", "SYMBOL,LAST_PRICE,LAST_SIZE,UNREALIZED_PNL,MARKET_VALUE");
    }

    @Override
    public void destroy() {
        if (m_portfolio != null) {
            m_portfolio.removeListener(this);
            m_portfolio = null;
        }
    }

    /**
     * The table left; the rows wait for the next one (runWhenReady).
     */
    @Override
    public void unbind() {
    }

    @Override
    public void onPartitionChanged(UPortfolio portfolio, Partition partition) {
    }

    @Override
    public void onVisibilityChanged(UPortfolio portfolio, boolean visible) {
    }

    /**
     * The server's rows update the positions in place, by conid, and the cash balances by
     * currency; new ones add positions. The rows are built again when one comes or a position
     * closes or opens where zero positions are hidden.
     */
    @Override
    public void onPositions(UPortfolio portfolio, List<Map<String, String>> rows) {
        boolean changed = false;
        synchronized (m_positions) {
            for (Map<String, String> row : rows) {
                String conid = row.get("CONID");
                // A cash row has no conid, so it is keyed by currency. For example, a row with
                // CONID "" and CURRENCY "EUR" is keyed "CASH/EUR".
                String key = conid == null || conid.isEmpty() ? "CASH/" + row.get("CURRENCY") : conid;
                Position position = m_positions.get(key);
                if (position == null) {
                    m_positions.put(key, new Position(row));
                    changed = true;
                } else {
                    // Hidden state is taken before and after the update. A quantity moving to or
                    // from zero flips it and forces a rebuild.
                    boolean hidden = hidden(position);
                    position.update(row);
                    changed |= hidden != hidden(position);
                }
            }
        }
        boolean first = !m_snapshotReceived;
        m_snapshotReceived = true;
        m_loading = false;
        // The first batch always builds the rows. Later in-place updates only need the table to
        // redraw, because the rows hold the same Position objects.
        if (first || changed) {
            showRows();
        } else {
            m_view.runWhenReady(() -> table().notifyChange());
        }
        m_view.onData();
    }

    private BaseTableAdapter table() {
        return (BaseTableAdapter) ((TableBase) m_view).getTableModel();
    }

    /**
     * Builds the rows and hands them to the table once it is attached.
     */
    private void showRows() {
        List<PortfolioTableRow> rows = new ArrayList<>();
        List<PortfolioTableRow> cash = new ArrayList<>();
        synchronized (m_positions) {
            for (Position position : m_positions.values()) {
                if (position.isCash()) {
                    cash.add(m_view.createRow(position));
                } else if (!hidden(position)) {
                    rows.add(m_view.createRow(position));
                }
            }
        }
        rows.sort(comparator());
        // The header row is inserted after sorting so that it stays first.
        rows.add(0, m_view.createRow(null));
        atws.shared.persistent.UserPersistentStorage storage = atws.shared.persistent.UserPersistentStorage.getInstance();
        // Cash rows are appended after the sorted positions, and shown when no user storage exists
        // yet.
        if (storage == null || storage.isDisplayCashRows()) {
            rows.addAll(cash);
        }
        // The rows are built now but handed over only once the view's table is ready.
        m_view.runWhenReady(() -> {
            table().setRows(rows);
            if (table() instanceof PortfolioRecyclerAdapter) {
                ((PortfolioRecyclerAdapter) table()).onSortCompleted(true);
            }
        });
    }

    private boolean hidden(Position position) {
        // Commas are stripped before parsing, so "1,000" is 1000 and not zero, while "0.0" counts
        // as zero. Zero positions are hidden only when the setting is off.
        boolean zero = !AppSettings.instance.isPortfolioShowZeroPositions() && StringUtils.isNotEmpty(position.getQuantity())
                && Double.parseDouble(position.getQuantity().replace(",", "")) == 0;
        // The filter is a case-insensitive substring match on the symbol: filter "ap" keeps
        // "AAPL".
        boolean filtered = StringUtils.isNotEmpty(m_filterText)
                && !position.getSymbolText().toString().toUpperCase().contains(m_filterText.toUpperCase());
        return zero || filtered;
    }

    private Comparator<PortfolioTableRow> comparator() {
        // Unrealized P&L is compared as a number, with empty treated as 0. Any other sorting
        // compares symbol text.
        Comparator<PortfolioTableRow> comparator = m_sorting == PortfolioSorting.UNREALIZED_PL
                ? Comparator.comparingDouble(row -> number(row.getUnrealizedPnl()))
                : Comparator.comparing(row -> row.getSymbolText().toString());
        return m_descending ? comparator.reversed() : comparator;
    }

    private static double number(String value) {
        // An empty value counts as 0, so such rows sort among positions with zero P&L.
        return StringUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
    }

    /**
     * With scroll, the table's list shows the row.
     */
    @Override
    public void selectRow(int row, boolean scroll) {
        if (scroll) {
            m_view.runWhenReady(() -> table().getTableContext().scrollTo(row));
        }
    }

    @Override
    public void setLoading(boolean loading) {
        m_loading = loading;
    }

    @Override
    public void reload() {
        // Clearing the flag makes the next onPositions count as the first batch, which forces a
        // full rebuild.
        m_snapshotReceived = false;
        if (m_portfolio != null) {
            // destroy clears m_portfolio, so onShow subscribes anew instead of taking its
            // redraw-only branch.
            destroy();
            onShow();
        } else {
            showRows();
        }
    }

    @Override
    public boolean isSnapshotReceived() {
        return m_snapshotReceived;
    }

    @Override
    public void changeSorting(PortfolioSorting sorting, boolean descending, boolean multiColumn, boolean activityStarted) {
        m_sorting = sorting;
        m_descending = descending;
        // Sorting applies only when rows are rebuilt, so it rebuilds here.
        showRows();
    }

    @Override
    public void setFilterText(String filterText) {
        // A null filter becomes "", which turns filtering off. The new filter takes effect at the
        // next rebuild.
        m_filterText = filterText == null ? "" : filterText;
    }

    @Override
    public void setPortfolioType(UPortfolioType type) {
        m_type = type;
        synchronized (m_positions) {
            // Positions of the old type are dropped before reload, so none survive into the new
            // type's rows.
            m_positions.clear();
        }
        reload();
    }

    @Override
    public void setSortFieldName(String sortFieldName) {
        // Like the filter, the new sorting shows only at the next rebuild.
        m_sorting = PortfolioSorting.fromFieldName(sortFieldName);
    }

    @Override
    public RefreshState refreshState() {
        // The lambda reads m_loading each time it is called, so callers always see the current
        // value rather than a snapshot.
        return () -> m_loading;
    }
}
