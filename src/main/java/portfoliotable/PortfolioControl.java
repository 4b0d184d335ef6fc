package portfoliotable;

import atws.activity.portfolio.PortfolioDataModel;
import uportfolio.UPortfolioType;

/**
 * What the positions page asks of its table: reload, the portfolio type and the refresh state.
 */
public interface PortfolioControl extends PortfolioDataModel {
    void reload();

    void setPortfolioType(UPortfolioType type);

    presenters.PortfolioPresenter getPresenter();

    /**
     * Computes the rows again from the server's data.
     */
    default void recalculate() {
        reload();
    }

    default presenters.PortfolioPresenter.RefreshState refreshState() {
        return getPresenter().refreshState();
    }
}
