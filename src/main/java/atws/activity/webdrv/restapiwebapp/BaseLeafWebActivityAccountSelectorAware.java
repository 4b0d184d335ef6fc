package atws.activity.webdrv.restapiwebapp;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import atws.activity.base.ActivityDelegate;
import atws.activity.base.BaseSingleFragmentActivity;
import atws.activity.webdrv.restapiwebapp.common.ContainerForWebAppWithAccountSelector;
import atws.shared.util.BaseUIUtil;

/**
 * A screen of one web app page under the account chooser, opened from a menu or a tool: a main
 * screen's page shown alone, under its title bar. Its ⋮ opens the page's menu and may have the
 * page's tooltip; back and the navigation button go to the page first.
 */
public abstract class BaseLeafWebActivityAccountSelectorAware<F extends ActivityDelegate> extends BaseSingleFragmentActivity<F> {

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        BaseUIUtil.setupToolbarNavigation(getTwsToolbar(), openInRoot());
    }

    private RestWebAppFragment<?> webApp() {
        Fragment page = fragment() instanceof ContainerForWebAppWithAccountSelector ? ((ContainerForWebAppWithAccountSelector) fragment()).webAppFragment() : null;
        return page instanceof RestWebAppFragment ? (RestWebAppFragment<?>) page : null;
    }

    @Override
    public void beforeThreeDotMenuAction() {
        if (fragment() instanceof ContainerForWebAppWithAccountSelector) {
            ((ContainerForWebAppWithAccountSelector) fragment()).beforeThreeDotMenuAction();
        }
    }

    @Override
    public void onBackPressed() {
        RestWebAppFragment<?> page = webApp();
        if (page == null || !page.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onNavMenuClick(View view) {
        RestWebAppFragment<?> page = webApp();
        if (page == null || !Boolean.TRUE.equals(page.onNavMenuClick(view))) {
            onBackPressed();
        }
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    @Override
    public boolean supportsWideScreen() {
        return true;
    }
}
