package atws.activity.portfolio;

import android.os.Bundle;

import atws.activity.base.BaseSingleFragmentActivity;

/**
 * The screen of the tabbed portfolio: it switches its fragment's pages, under the title bar whose
 * ⋮ opens the page's menu.
 */
public abstract class BasePortfolioContainerActivity<F extends BasePortfolioContainerFragment<?>> extends BaseSingleFragmentActivity<F> implements PortfolioPageSwitcher {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setRootContainerType(ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
    }

    @Override
    public boolean switchToPage(PortfolioPageNames pageName, boolean unimportant) {
        F fragment = fragment();
        return fragment != null && fragment.switchToPage(pageName);
    }

    /**
     * The portfolio lays itself out for any width, as the main screen's page does.
     */
    @Override
    public boolean supportsWideScreen() {
        return true;
    }
}
