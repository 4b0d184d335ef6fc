package atws.activity.webdrv.restapiwebapp;

import atws.activity.base.ActivityDelegate;
import atws.activity.base.BaseSingleFragmentActivity;

/**
 * A screen of one web app page under the account chooser, opened from a menu or a tool.
 */
public abstract class BaseLeafWebActivityAccountSelectorAware<F extends ActivityDelegate> extends BaseSingleFragmentActivity<F> {
}
