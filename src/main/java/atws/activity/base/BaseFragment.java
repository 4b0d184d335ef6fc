package atws.activity.base;

import java.util.ArrayList;
import java.util.List;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuProvider;
import atws.shared.activity.configmenu.PageConfigContext;

/**
 * A screen part of the app, with the items it offers in the page's configuration menu.
 */
public abstract class BaseFragment<T extends BaseSubscription<?>> extends SharedBaseFragment<T> implements ConfigMenuProvider {

    @Override
    public List<PageConfigContext<?>> configItemsList() {
        return new ArrayList<>();
    }

    @Override
    public boolean configItemsPresent() {
        return !configItemsList().isEmpty();
    }

    /**
     * Closes the page's configuration menu, if it shows.
     */
    public void dismissPageConfigurationDialog() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.dismissPageConfigurationDialog();
        }
    }
}
