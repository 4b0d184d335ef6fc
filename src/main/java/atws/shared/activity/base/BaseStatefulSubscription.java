package atws.shared.activity.base;

import android.app.Activity;

import atws.activity.base.ActivityDelegate;

/**
 * A subscription of a part of a screen that keeps its state for the part's next view: bind hands
 * the bound delegate what was kept.
 */
public class BaseStatefulSubscription<T extends Activity> extends BaseSubscription<T> {

    public BaseStatefulSubscription(BaseSubscription.SubscriptionContext context) {
        super(context);
    }

    public void bind(ActivityDelegate tab) {
    }

    public void unbind(ActivityDelegate tab) {
    }

    @Override
    public void bindFragment(ActivityDelegate delegate) {
        bind(delegate);
    }

    @Override
    public void unbindFragment(ActivityDelegate delegate) {
        unbind(delegate);
    }

    /**
     * How a screen this subscription opens is opened.
     */
    public static class OpenCallback extends ActivitySubscription.OpenParams {
    }
}
