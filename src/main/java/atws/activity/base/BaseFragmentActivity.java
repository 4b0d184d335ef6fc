package atws.activity.base;

import atws.shared.activity.base.BaseSubscription;

/**
 * A screen made of fragments.
 */
public abstract class BaseFragmentActivity<T extends BaseSubscription<?>> extends BaseActivity<T> {
}
