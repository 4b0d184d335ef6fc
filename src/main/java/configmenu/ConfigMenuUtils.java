package configmenu;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;

import java.util.List;

import atws.activity.base.BaseActivity;
import atws.shared.activity.configmenu.PageConfigContext;

/**
 * Helpers of the pages' configuration menus and their views.
 */
public class ConfigMenuUtils {
    public static View inflateStub(ViewStub stub) {
        return stub.inflate();
    }

    public static void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The app's own items ahead of a page's; this app adds none.
     */
    public static void addConfigItems(BaseActivity activity, List<PageConfigContext<?>> items, boolean separator) {
    }

    public static void addPortfolioConfigItems(BaseActivity activity, List<PageConfigContext<?>> items) {
    }

    public static void addCommonItems(BaseActivity activity, List<PageConfigContext<?>> items) {
    }

    public static void addCommonConfigItems(BaseActivity activity, List<PageConfigContext<?>> items) {
        addCommonItems(activity, items);
    }

    /**
     * The height of the screen in pixels.
     */
    public static int getScreenMaxHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
