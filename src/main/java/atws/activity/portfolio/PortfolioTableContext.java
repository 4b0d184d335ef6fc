/*
 * Table context a portfolio table needs: it builds the subscription key, exposes the portfolio
 * subscription, reports and syncs the viewport rows, and handles position clicks.
 */
package atws.activity.portfolio;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.table.TableContext;

import portfolio.Position;

import cells.CellData;

public interface PortfolioTableContext extends TableContext {

    BaseSubscription.SubscriptionContext createSubscriptionKey();

    BasePortfolioSubscription getBasePortfolioSubscription();

    void onPositionItemClick(int position, CellData cellData, Position portfolioPosition);

    int getViewportRowsCount();

    void viewportSynch(boolean shouldReset);

    void onPositionClickAction(Position position);
}
