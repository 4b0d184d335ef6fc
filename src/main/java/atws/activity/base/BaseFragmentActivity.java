package atws.activity.base;

import java.util.ArrayList;
import java.util.List;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.TwsToolbar;
import theme.ThemeUtils;

/**
 * A screen made of fragments.
 */
public abstract class BaseFragmentActivity<T extends BaseSubscription<?>> extends BaseActivity<T> {

    /**
     * A screen that supports theming takes the app's theme setting before its views are made.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        if (supportsTheming()) {
            ThemeUtils.applyTheme(this);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The screen's toolbars: the one its layout has, if any.
     */
    public List<TwsToolbar> getTwsToolbars() {
        List<TwsToolbar> toolbars = new ArrayList<>();
        TwsToolbar toolbar = getTwsToolbar();
        if (toolbar != null) {
            toolbars.add(toolbar);
        }
        return toolbars;
    }
}
