package atws.shared.ui.table;

import atws.activity.portfolio.LastPriceColumn;
import atws.activity.portfolio.LastSizeColumn;
import atws.activity.portfolio.PortfolioSymbolColumn;
import atws.activity.portfolio.UnrealizedPnlColumn;

/**
 * The column layouts of the positions table.
 */
public class ColumnLayouts {
    private static ColumnLayout s_default;

    /**
     * Symbol, last price, last size and unrealized P&L.
     */
    public static ColumnLayout getDefaultLayout() {
        if (s_default == null) {
            s_default = new ColumnLayout("portfolio.default", new PortfolioSymbolColumn(), LastPriceColumn.createLastColumn(),
                    LastSizeColumn.createPortfolioColumn(), UnrealizedPnlColumn.createPortfolioColumn());
        }
        return s_default;
    }
}
