/*
 * Hosts the notification center fragment, which sets a pager adapter supplied by the subclass and
 * uses the subclass's notification list for every page. After its view is created, it wires
 * configure clicks from optional toolbar icons and an optional in-layout button to one overridable
 * handler. Status callbacks write the unread and total counts into a status text, if the layout
 * has one. A read-only/read-write switch helper is created lazily and backed by this fragment's
 * activity, subscription key and state.
 */
package atws.activity.fyi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

import atws.activity.base.ActivityDelegate;
import atws.activity.base.BaseActivity;
import atws.activity.base.BaseFragment;
import atws.activity.base.ToolbarHost;
import atws.app.R;
import atws.shared.activity.base.ActivityState;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ContextProvider;
import atws.shared.activity.base.RoRwSwitchLogic;
import atws.shared.fyi.FyiManager;
import atws.shared.fyi.FyiPagerAdapter;
import fyi.FyiSubscription;
import resources.StringResources;

/**
 * The notification center: the status of the user's notifications (how many are unread) over the
 * pages its pager adapter makes, the first the notifications list.
 */
public abstract class BaseNotificationFragment extends BaseFragment<BaseSubscription<?>> implements FyiManager.StatusListener, atws.activity.main.RootContainerActivity.RootFragment {
    protected ActivityDelegate<?> m_fyiProvider;
    private RoRwSwitchLogic m_roRwSwitchLogic;

    public abstract FyiPagerAdapter createPagerAdapter();

    protected abstract ActivityDelegate<?> fyiFragment();

    /**
     * The page at the position: the notifications list.
     */
    public ActivityDelegate<?> createPage(int position) {
        // Every position gets the same notifications list, whatever the position is.
        return fyiFragment();
    }

    @Override
    public BaseSubscription<?> createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new FyiSubscription(key);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        ((ViewPager2) view.findViewById(R.id.viewpager)).setAdapter(createPagerAdapter());
        if (getActivity() instanceof ToolbarHost) {
            // The default addConfigurationIcon returns null, which is treated as no icons, so only
            // subclasses that override it get toolbar configure icons.
            List<View> views = addConfigurationIcon((ToolbarHost) getActivity());
            for (View icon : views == null ? List.<View>of() : views) {
                icon.setOnClickListener(v -> onConfigureClicked());
            }
        }
        // A layout without a configure view just skips this wiring.
        View configure = view.findViewById(R.id.configure);
        if (configure != null) {
            configure.setOnClickListener(v -> onConfigureClicked());
        }
    }

    /**
     * The main screen's title while the center is its page.
     */
    public String getTitle() {
        return StringResources.getString(R.string.NOTIFICATIONS);
    }

    public List<View> addConfigurationIcon(ToolbarHost accessor) {
        return null;
    }

    /**
     * Empty by default, so configure clicks do nothing unless a subclass overrides this.
     */
    public void onConfigureClicked() {
    }

    @Override
    public void onFyiStatus(FyiManager.Status status) {
        TextView text = (TextView) findViewById(R.id.fyi_status);
        if (text != null) {
            // For example, a status with 3 unread out of 10 passes "3" and "10" into the unread
            // format string.
            text.setText(StringResources.getFormattedString(R.string.FYI_UNREAD, Integer.toString(status.unread()), Integer.toString(status.total())));
        }
    }

    /**
     * Starts the screens of the center in the read-write session.
     */
    public RoRwSwitchLogic roRwSwitchLogic() {
        // Created on first call and reused afterwards, so every caller shares one switch logic for
        // this fragment.
        if (m_roRwSwitchLogic == null) {
            m_roRwSwitchLogic = new RoRwSwitchLogic(new ContextProvider() {
                @Override
                public Activity getActivity() {
                    return BaseNotificationFragment.this.getActivity();
                }

                @Override
                public BaseSubscription.SubscriptionKey createSubscriptionKey() {
                    return BaseNotificationFragment.this.createSubscriptionKey();
                }

                @Override
                public ActivityState states() {
                    // Falls back to CREATED when the host activity is not a BaseActivity, or when
                    // there is none.
                    return getActivity() instanceof BaseActivity ? ((BaseActivity<?>) getActivity()).states() : ActivityState.CREATED;
                }

                @Override
                public RoRwSwitchLogic roRwSwitchLogic() {
                    return BaseNotificationFragment.this.roRwSwitchLogic();
                }
            });
        }
        return m_roRwSwitchLogic;
    }
}
