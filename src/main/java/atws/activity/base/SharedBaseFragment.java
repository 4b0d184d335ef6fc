/*
 * Each lifecycle callback calls the framework method and a matching ...Guarded hook that
 * subclasses override; the hook runs wrapped, so a RuntimeException is logged under the logger's
 * name instead of thrown. The subscription is cached in a field, else looked up in
 * SubscriptionRegistrar under a key built from the fragment's class and its activity's key, else
 * made and registered. onResume binds the fragment to it, onPause unbinds it, and onDestroy either
 * leaves it registered across a configuration change or destroys and unregisters it.
 */
package atws.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;

import app.attrs.SubscriptionRegistrar;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.BaseUIUtil;
import control.AppContext;
import utils.LoggerFactory;

/**
 * A screen part with a subscription. Its lifecycle callbacks run guarded: a failure is logged, not
 * thrown. It binds its subscription while resumed; the subscription is made on first need, or
 * found again under the fragment's key.
 */
public abstract class SharedBaseFragment<T extends BaseSubscription<?>> extends Fragment implements ActivityDelegate {
    /**
     * Cached subscription; it is set to null on a configuration-change destroy so that the next
     * instance finds it again through the registrar.
     */
    private T m_subscription;
    /**
     * Made on first use by logger(), so loggerName() is read only once per instance.
     */
    private LoggerFactory m_logger;

    /**
     * Gets the key from createSubscriptionKey() and the arguments passed to
     * getOrCreateSubscription; it runs only when no subscription is cached or registered under
     * that key.
     */
    public abstract T createSubscription(BaseSubscription.SubscriptionContext key, Object... args);

    public String loggerName() {
        return getClass().getSimpleName();
    }

    public LoggerFactory logger() {
        if (m_logger == null) {
            m_logger = new LoggerFactory(loggerName());
        }
        return m_logger;
    }

    @Override
    public T getSubscription() {
        return m_subscription;
    }

    /**
     * The subscription: the one made before, else the one registered under the key, else a new
     * one made with the arguments.
     */
    public T getOrCreateSubscription(Object... args) {
        // The registrar is searched first, so a fragment recreated under the same key reuses the
        // subscription that a previous instance left registered.
        if (m_subscription == null) {
            m_subscription = locateSubscription();
        }
        if (m_subscription == null) {
            // The arguments matter only here; when a subscription is found, they are ignored.
            m_subscription = createSubscription(createSubscriptionKey(), args);
            // Registered so that locateSubscription of a later instance with the same key finds
            // it.
            SubscriptionRegistrar.register(m_subscription);
        }
        return m_subscription;
    }

    @SuppressWarnings("unchecked")
    public T locateSubscription() {
        // The key starts with this fragment's class name, so the entry found is the one that
        // getOrCreateSubscription of the same class registered.
        return (T) SubscriptionRegistrar.get(createSubscriptionKey());
    }

    /**
     * Builds "class/activityKey/0"; for example, a fragment class a.B on a screen keyed X gives
     * "a.B/X/0", and a fragment with no activity gives "a.B//0".
     */
    public BaseSubscription.SubscriptionContext createSubscriptionKey() {
        Activity activity = getActivity();
        // A screen names its own key: the main screen's pages keep their subscriptions across its instances.
        String activityId = activity instanceof BaseActivity ? ((BaseActivity<?>) activity).createSubscriptionKey().getKey() : activity == null ? null : activity.getClass().getName();
        BaseSubscription.SubscriptionContext activityKey = activityId == null ? null : new BaseSubscription.SubscriptionContext(activityId);
        return createSubscriptionKeyImpl(getClass().getName(), activityKey, 0);
    }

    public BaseSubscription.SubscriptionContext createSubscriptionKeyImpl(String id, BaseSubscription.SubscriptionContext activityKey, int period) {
        // An empty activity part still keeps both slashes, so keys with and without an activity
        // never share their layout.
        return new BaseSubscription.SubscriptionContext(id + "/" + (activityKey == null ? "" : activityKey.getKey()) + "/" + period);
    }

    /**
     * The Guarded hooks below do nothing by default; each one runs inside its callback's try
     * block.
     */
    public void onCreateGuarded(Bundle savedInstanceState) {
    }

    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view by default; a subclass that shows something returns its inflated view.
        return null;
    }

    /**
     * May throw JSONException; onViewCreated wraps it in an IllegalStateException so that guarded
     * logs it like any other runtime failure.
     */
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
    }

    public void onResumeGuarded() {
    }

    public void onPauseGuarded() {
    }

    public void onSaveInstanceGuarded(Bundle outState) {
    }

    public void onDestroyGuarded() {
    }

    public void onDestroyViewGuarded() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guarded("onCreate", () -> onCreateGuarded(savedInstanceState));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Handled separately from guarded because the callback must return a view; after a failure
        // it returns null and the fragment has no view.
        try {
            return onCreateViewGuarded(inflater, container, savedInstanceState);
        } catch (RuntimeException e) {
            logger().err(".onCreateView failed: " + e);
            return null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        guarded("onViewCreated", () -> {
            try {
                onViewCreatedGuarded(view, savedInstanceState);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        guarded("onResume", () -> {
            // bound first: what the part does on resume may need its subscription's activity
            getOrCreateSubscription().subscribe(this);
            onResumeGuarded();
            // The tracker records this fragment as the active one each time it resumes.
            activity.ActivityTracker.instance().setActiveFragment(this);
            BaseActivity baseActivity = getBaseActivity();
            // Null when the host screen is not a BaseActivity, and then the screen is not told.
            if (baseActivity != null) {
                baseActivity.onFragmentResumed(this);
            }
        });
    }

    @Override
    public void onPause() {
        // The hook runs while the fragment is still bound; it is unbound afterwards, and the
        // framework's onPause comes last.
        guarded("onPause", () -> {
            onPauseGuarded();
            if (m_subscription != null) {
                m_subscription.unsubscribe(this);
            }
        });
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        guarded("onSaveInstanceState", () -> onSaveInstanceGuarded(outState));
    }

    @Override
    public void onDestroyView() {
        guarded("onDestroyView", this::onDestroyViewGuarded);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        guarded("onDestroy", this::onDestroyGuarded);
        // On a configuration change, where the fragment is not being removed, only the reference
        // is dropped and the subscription stays registered for the recreated fragment; in every
        // other case it is destroyed and unregistered.
        if (m_subscription != null && !isRemoving() && getActivity() != null && getActivity().isChangingConfigurations()) {
            m_subscription = null;
        } else if (m_subscription != null) {
            m_subscription.destroy(this);
            SubscriptionRegistrar.unregister(m_subscription);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        guarded("onActivityResult", () -> onActivityResultGuarded(requestCode, resultCode, data));
    }

    /**
     * Catches RuntimeException only and logs ".name failed: " plus the exception, so the rest of
     * the callback that called it still runs.
     */
    private void guarded(String callback, Runnable body) {
        try {
            body.run();
        } catch (RuntimeException e) {
            logger().err("." + callback + " failed: " + e);
        }
    }

    @Override
    public View findViewById(int id) {
        View root = getView();
        // Null before the view is created or after it is destroyed.
        return root == null ? null : root.findViewById(id);
    }

    public View rootView() {
        return getView();
    }

    /**
     * The layout of the account chooser's entries.
     */
    public int accountSelectorLayout() {
        return android.R.layout.simple_spinner_item;
    }

    /**
     * The screen's watermark shows again, as for another account.
     */
    public void setWatermark() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            BaseUIUtil.setupWatermark(activity.findViewById(R.id.watermark_text));
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public boolean onPrepareDialog(int id, Dialog dialog, Bundle args) {
        return false;
    }

    @Override
    public void storagePermissionsChanged(boolean isGranted) {
    }

    /**
     * The activity, while the fragment is added and the activity is not finishing; else null.
     */
    @Override
    public FragmentActivity getActivityIfSafe() {
        FragmentActivity activity = getActivity();
        return isAdded() && activity != null && !activity.isFinishing() ? activity : null;
    }

    public BaseActivity getBaseActivity() {
        // Null when there is no activity or when it is not a BaseActivity.
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    public States states() {
        // A new States on each call; it holds no fields and reads the login state from AppContext
        // at each query.
        return new States();
    }

    /**
     * The state of the session that the screen shows.
     */
    public static class States {
        public boolean isConnected() {
            return AppContext.instance().isLoggedIn();
        }
    }
}
