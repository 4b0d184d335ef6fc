package atws.activity.base;

import atws.shared.activity.base.BaseSubscription;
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
}
