/*
 * Hosts a web app's fragment inside a plain frame so the page can sit under the account chooser.
 * The frame's id is also the key the child fragment manager uses, so the view exists before
 * onViewCreatedGuarded adds the child. The child gets this page's own arguments, and its menu
 * items and back-press answer are read back through webAppFragment. The subscription only keeps
 * whether the chooser shows.
 */
package atws.activity.webdrv.restapiwebapp.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import atws.activity.base.BaseFragment;
import atws.activity.base.EmptySubscription;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;

/**
 * A page that shows a web app under the account chooser: it hosts the web app's fragment.
 */
public abstract class BaseContainerForWebAppWithAccountSelector extends BaseFragment<EmptySubscription> {

    /**
     * Whether the page's account chooser shows.
     */
    public static class AccountSelectorSubscription extends EmptySubscription {
        /**
         * Shown until a caller turns it off.
         */
        private boolean m_accountSelectorVisible = true;

        public AccountSelectorSubscription(BaseSubscription.SubscriptionContext key) {
            super(key);
        }

        public void setAccountSelectorVisible(boolean visible) {
            m_accountSelectorVisible = visible;
        }

        public boolean isAccountSelectorVisible() {
            return m_accountSelectorVisible;
        }
    }

    /**
     * Serves as both the frame's view id and the child fragment's lookup id.
     */
    private final int m_containerId = R.id.web_app_page_holder;

    public abstract Fragment createWebAppFragment();

    @Override
    public EmptySubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new AccountSelectorSubscription(key);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setId(m_containerId);
        return view;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        // After recreation the child fragment manager restores the child by itself; this check
        // keeps a second copy from being added.
        if (getChildFragmentManager().findFragmentById(m_containerId) == null) {
            Fragment fragment = createWebAppFragment();
            // The same arguments reach the child, so its web app data is what this page was opened
            // with.
            fragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(m_containerId, fragment).commit();
        }
    }

    /**
     * The hosted web app's fragment; null before it is added.
     */
    public Fragment webAppFragment() {
        return getChildFragmentManager().findFragmentById(m_containerId);
    }

    /**
     * The hosted web app's items of the page's menu.
     */
    @Override
    public java.util.List<atws.shared.activity.configmenu.PageConfigContext<?>> configItemsList() {
        Fragment child = webAppFragment();
        // With no child yet, or one that is not a BaseFragment, the page keeps its own items.
        return child instanceof atws.activity.base.BaseFragment ? ((atws.activity.base.BaseFragment<?>) child).configItemsList() : super.configItemsList();
    }

    /**
     * The hosted web app's answer to the back key.
     */
    public utils.AccountId<atws.activity.base.BackPressAction> getChildBackPressAction() {
        Fragment child = webAppFragment();
        // An empty value when no web-driven child is present.
        return child instanceof atws.activity.webdrv.WebDrivenFragment ? ((atws.activity.webdrv.WebDrivenFragment<?>) child).backPressAction() : utils.AccountId.empty();
    }
}
