/*
 * Tooltip kinds, each naming the string resource of its text.
 */
package atws.shared.ui.tooltip;

import atws.app.R;

/**
 * The app's tooltips; each shows once a run.
 */
public enum TooltipType {
    ACCOUNT_MENU_INTRODUCTION(R.string.ACCOUNT_MENU_INTRODUCTION),
    TRADE_TRANSACTIONS_QUICK_ACCESS(R.string.TRADE_TRANSACTIONS_QUICK_ACCESS),
    MARKETS_PAGE(R.string.MARKETS_PAGE_TOOLTIP);

    private final int m_textId;

    TooltipType(int textId) {
        m_textId = textId;
    }

    public int textId() {
        return m_textId;
    }

    public boolean shouldBeShown() {
        // True until TooltipFactory records this constant's name as shown, by createTooltip or
        // markShown; init clears that record.
        return !TooltipFactory.wasShown(name());
    }
}
