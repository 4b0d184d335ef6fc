package atws.impact.portfolio;

import atws.activity.portfolio.PortfolioFragment;

/**
 * The positions page of the Impact app.
 */
public class ImpactPortfolioFragment extends PortfolioFragment {
}
