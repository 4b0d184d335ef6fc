package atws.activity.portfolio;

/**
 * Asks the portfolio to switch to a named page and returns a boolean result.
 */
public interface PortfolioPageSwitcher {

    boolean switchToPage(PortfolioPageNames pageName, boolean unimportant);
}
