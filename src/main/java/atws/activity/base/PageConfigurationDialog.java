package atws.activity.base;

import android.app.Activity;
import android.view.Gravity;

import atws.app.R;
import atws.shared.activity.configmenu.ConfigMenuProvider;

/**
 * The page's configuration menu as a popup at the top end of the screen, under the toolbar's ⋮.
 */
public class PageConfigurationDialog extends PageConfigDialog {
    public PageConfigurationDialog(Activity host, ConfigMenuProvider configProvider) {
        super(host, configProvider, 0);
    }

    @Override
    public void initLayout() {
        getWindow().setGravity(Gravity.TOP | Gravity.END);
    }

    @Override
    public int getContainerId() {
        return R.id.page_items_container;
    }

    @Override
    public int getLayoutId() {
        return R.layout.page_config_menu_popup;
    }
}
