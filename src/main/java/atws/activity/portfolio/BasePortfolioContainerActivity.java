package atws.activity.portfolio;

import atws.activity.base.BaseSingleFragmentActivity;

/**
 * The screen of the tabbed portfolio: it switches its fragment's pages.
 */
public abstract class BasePortfolioContainerActivity<F extends BasePortfolioContainerFragment<?>> extends BaseSingleFragmentActivity<F> implements PortfolioPageSwitcher {

    @Override
    public boolean switchToPage(PortfolioPageNames pageName, boolean unimportant) {
        F fragment = fragment();
        return fragment != null && fragment.switchToPage(pageName);
    }
}
