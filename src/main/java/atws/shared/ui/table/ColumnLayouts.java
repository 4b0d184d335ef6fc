package atws.shared.ui.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import atws.activity.portfolio.LastPriceColumn;
import atws.activity.portfolio.LastSizeColumn;
import atws.activity.portfolio.PortfolioSymbolColumn;
import atws.activity.portfolio.UnrealizedPnlColumn;
import atws.shared.persistent.UserPersistentStorage;

/**
 * The column layouts of the positions table: the symbol, then the columns the user chose (the
 * saved layout of TableLayouts), all of them until the user chooses.
 */
public class ColumnLayouts {
    public static final String DEFAULT_ID = "portfolio.default";
    private static ColumnLayout s_default;
    private static String s_saved;

    /**
     * The columns the positions table may show besides the symbol: last price, last size and
     * unrealized P&L.
     */
    public static List<Column> choices() {
        return Arrays.asList(LastPriceColumn.createLastColumn(), LastSizeColumn.createPortfolioColumn(), UnrealizedPnlColumn.createPortfolioColumn());
    }

    public static ColumnLayout getDefaultLayout() {
        String saved = TableLayouts.instance().get(DEFAULT_ID);
        if (s_default == null || !Objects.equals(saved, s_saved)) {
            List<Column> columns = new ArrayList<>();
            columns.add(new PortfolioSymbolColumn());
            for (Column column : choices()) {
                if (saved == null || Arrays.asList(saved.split(",")).contains(column.getId())) {
                    columns.add(column);
                }
            }
            s_saved = saved;
            s_default = new ColumnLayout(DEFAULT_ID, columns.toArray(new Column[0]));
        }
        return s_default;
    }

    /**
     * Saves the ids of the columns the layout shows.
     */
    public static void save(String layoutId, List<String> columnIds) {
        TableLayouts.instance().put(layoutId, String.join(",", columnIds));
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        if (storage != null) {
            storage.saveLayouts();
        }
    }
}
