/*
 * Hosts the portfolio pages in a ViewPager2 whose tabs are linked by a TabLayoutMediator;
 * subclasses supply the layout, subscription, page-change callback and tab setup. The page list
 * comes from PortfolioPages.userOrderedSystemEnabledPages(), and PageAdapter maps positions to
 * those constants, to their item ids and to child fragments found by the "f"+id tag. initTabs must
 * run before the page lookups, which return -1 or throw without an adapter. onViewCreatedGuarded
 * then opens the requested or last chosen page. While resumed, the current page is published to
 * the tracker's portfolio state, and it is cleared on pause.
 */
package atws.activity.portfolio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import activity.ActivityTracker;
import android.app.Activity;
import atws.activity.base.ActivityDelegate;
import atws.activity.base.BaseFragment;
import atws.activity.main.RootContainerActivity;
import atws.app.R;
import resources.StringResources;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.persistent.AppSettings;

/**
 * The tabbed portfolio: a tab per page the user keeps, the pages in a pager. It opens on the page
 * of the "atws.activity.tabbed.page.name" extra, else on the page chosen last.
 */
public abstract class BasePortfolioContainerFragment<S extends BasePortfolioContainerFragment.BaseContainerSubscription> extends BaseFragment<S> implements RootContainerActivity.RootFragment {
    /**
     * Set by initTabs and replaced on each rebuild; null before the view is created.
     */
    private ViewPager2 m_pager;
    private TabLayout m_tabs;
    private PageAdapter m_pageAdapter;
    private TabLayoutMediator m_mediator;

    public abstract int layoutResId();

    public abstract S createSubscription(BaseSubscription.SubscriptionMode mode, Object... args);

    public abstract ViewPager2.OnPageChangeCallback createPageChangeListener();

    public abstract TabLayoutMediator.TabConfigurationStrategy createTabsConfigurationStrategy();

    @Override
    public S createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        // Wraps the context key in a SubscriptionMode for the subclasses' factory.
        return createSubscription(new BaseSubscription.SubscriptionMode(key), args);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutResId(), container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        initTabs(view, false);
        String page = getArguments() == null ? null : getArguments().getString("atws.activity.tabbed.page.name");
        // The argument's page wins over the saved choice.
        int position = positionForPage(page != null ? page : AppSettings.instance.getPortfolioSelectedTabName());
        // Position 0 is where the pager starts anyway, and -1 (a page not kept) leaves it there
        // too.
        if (position > 0) {
            m_pager.setCurrentItem(position, false);
        }
    }

    /**
     * Builds the tabs of the pages the user keeps; a rebuild keeps the page shown.
     */
    public void initTabs(View view, boolean rebuild) {
        // Remembers the shown page by constant before the adapter is replaced, so a rebuild
        // returns to it even if its position moved, e.g. from 2 to 1 after a page before it was
        // dropped.
        PortfolioPages shown = rebuild && m_pageAdapter != null ? pageForPosition(m_pager.getCurrentItem()) : null;
        m_pager = view.findViewById(R.id.pager);
        m_tabs = view.findViewById(R.id.tabs);
        // The old mediator is detached before a new one links the tabs to the new adapter.
        if (m_mediator != null) {
            m_mediator.detach();
        }
        m_pageAdapter = new PageAdapter(this, PortfolioPages.userOrderedSystemEnabledPages().collect(Collectors.toList()));
        m_pager.setAdapter(m_pageAdapter);
        m_pager.unregisterOnPageChangeCallback(createPageChangeListener());
        m_pager.registerOnPageChangeCallback(createPageChangeListener());
        m_mediator = new TabLayoutMediator(m_tabs, m_pager, createTabsConfigurationStrategy());
        m_mediator.attach();
        // If the shown page is no longer kept, the pager stays where the new adapter puts it.
        if (shown != null && m_pageAdapter.positionOf(shown.symbol()) >= 0) {
            m_pager.setCurrentItem(m_pageAdapter.positionOf(shown.symbol()), false);
        }
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        // Guarded because the pager and adapter exist only after initTabs.
        if (m_pageAdapter != null && m_pager != null) {
            ActivityTracker.getPortfolioState().setPage(PortfolioPageNames.bySymbol(pageForPosition(m_pager.getCurrentItem()).symbol()));
        }
    }

    @Override
    public void onPauseGuarded() {
        // Cleared so that no page counts as shown while the container is paused.
        ActivityTracker.getPortfolioState().setPage(null);
        super.onPauseGuarded();
    }

    /**
     * The pages hear the results too, the hidden ones as well (a web page keeps a refresh for
     * when it shows).
     */
    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, android.content.Intent data) {
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page instanceof ActivityDelegate) {
                ((ActivityDelegate) page).onActivityResultGuarded(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Shows the page; false when the user does not keep it.
     */
    public boolean switchToPage(PortfolioPageNames pageName) {
        // Unlike the opening in onViewCreatedGuarded, this scrolls with the pager's animation and
        // sets the portfolio state at once.
        int position = positionForPage(pageName.symbol());
        if (position < 0) {
            return false;
        }
        m_pager.setCurrentItem(position);
        ActivityTracker.getPortfolioState().setPage(pageName);
        return true;
    }

    public int positionForPage(String symbol) {
        // -1 before initTabs or for a page the user doesn't keep.
        return m_pageAdapter == null ? -1 : m_pageAdapter.positionOf(symbol);
    }

    public ViewPager2 pager() {
        return m_pager;
    }

    public PageAdapter pageAdapter() {
        return m_pageAdapter;
    }

    public TabLayout tabs() {
        return m_tabs;
    }

    public PortfolioPages pageForPosition(int position) {
        // No adapter yet, or a position outside 0..count-1, throws ArrayIndexOutOfBoundsException
        // rather than returning null.
        if (m_pageAdapter == null || position < 0 || position >= m_pageAdapter.getItemCount()) {
            throw new ArrayIndexOutOfBoundsException(position);
        }
        return m_pageAdapter.m_pages.get(position);
    }

    /**
     * The page's fragment, once the pager made it.
     */
    public Fragment fragmentForPosition(int position) {
        // FragmentStateAdapter tags each page's fragment "f" plus its item id, e.g. id 7 gives
        // "f7"; null until the pager has made that page.
        return m_pageAdapter == null ? null : getChildFragmentManager().findFragmentByTag("f" + m_pageAdapter.getItemId(position));
    }

    /**
     * The positions page shown, if it is the current page.
     */
    public BasePortfolioFragment portfolioFragment() {
        Fragment fragment = m_pager == null ? null : fragmentForPosition(m_pager.getCurrentItem());
        // Null when the current page is not a positions page or has not been made yet.
        return fragment instanceof BasePortfolioFragment ? (BasePortfolioFragment) fragment : null;
    }

    /**
     * The pages of the pager, each made by its PortfolioPages constant.
     */
    public class PageAdapter extends FragmentStateAdapter {
        /**
         * The list from initTabs; its order is the tab order.
         */
        private final List<PortfolioPages> m_pages;

        PageAdapter(Fragment fragment, List<PortfolioPages> pages) {
            super(fragment);
            m_pages = pages;
        }

        /**
         * Linear search by symbol; the first match wins, -1 when absent.
         */
        int positionOf(String symbol) {
            for (int i = 0; i < m_pages.size(); i++) {
                if (m_pages.get(i).symbol().equals(symbol)) {
                    return i;
                }
            }
            return -1;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            PortfolioPages page = m_pages.get(position);
            Fragment fragment = page.createFragmentInstance();
            fragment.setArguments(page.fragmentArguments());
            return fragment;
        }

        @Override
        public int getItemCount() {
            return m_pages.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the page constants, not positions, so a page keeps its fragment when
            // the list order changes; containsItem must agree with this for FragmentStateAdapter
            // to keep or drop saved fragments.
            return m_pages.get(position).itemId();
        }

        @Override
        public boolean containsItem(long itemId) {
            return m_pages.stream().anyMatch(page -> page.itemId() == itemId);
        }

        public Collection<PageConfigContext<?>> getConfigItems(int position) {
            Fragment fragment = fragmentForPosition(position);
            // A page not yet made, or not a BaseFragment, gives an empty list.
            return fragment instanceof BaseFragment ? ((BaseFragment<?>) fragment).configItemsList() : new ArrayList<>();
        }

        public boolean hasConfigItems(int position) {
            Fragment fragment = fragmentForPosition(position);
            return fragment instanceof BaseFragment && ((BaseFragment<?>) fragment).configItemsPresent();
        }

        public boolean supportsConfigMenu(int position) {
            return hasConfigItems(position);
        }

        public CharSequence getPageTitle(int position) {
            return m_pages.get(position).title();
        }

        public CharSequence getContentDescription(int position) {
            return m_pages.get(position).contentDescription();
        }

        public CharSequence getCounterText(int position) {
            String count = m_pages.get(position).count();
            // A page without a count shows an empty string.
            return count == null ? "" : count;
        }

        public boolean isPageDirty(int position) {
            return m_pages.get(position).hasNewBadge();
        }

        public void clearPageDirty(int position) {
            m_pages.get(position).markNewBadgeAsShown();
        }
    }

    /**
     * The container's subscription; it outlives the fragment's views.
     */
    public static class BaseContainerSubscription extends BaseSubscription<Activity> {

        public BaseContainerSubscription(BaseSubscription.SubscriptionMode mode) {
            super(mode);
        }

        /**
         * The tab of the page in the bound container, or -1.
         */
        public int positionForPage(String symbol) {
            ActivityDelegate delegate = activityDelegate();
            // -1 when no container fragment is bound to the subscription.
            return delegate instanceof BasePortfolioContainerFragment ? ((BasePortfolioContainerFragment<?>) delegate).positionForPage(symbol) : -1;
        }
    }

    @Override
    public String getTitle() {
        return StringResources.getString(R.string.PORTFOLIO);
    }
}
