package atws.activity.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import atws.app.R;
import atws.shared.activity.base.ActivityState;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuProvider;
import utils.AppLogger;
import atws.shared.activity.configmenu.PageConfigContext;
import c8.ActivityDescription;

/**
 * A screen that shows one fragment, made by createFragment on the first start.
 */
public abstract class BaseSingleFragmentActivity<F extends ActivityDelegate> extends BaseFragmentActivity<BaseSubscription<?>> implements ConfigMenuProvider {
    private static final String FRAGMENT_TAG = "atws.single.fragment";

    public abstract F createFragment();

    /**
     * Names the screen by its class.
     */
    public ActivityDescription description() {
        return new ActivityDescription<>(getClass());
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        if (fragment() == null) {
            getSupportFragmentManager().beginTransaction().add(fragmentHolderId(), (Fragment) createFragment(), FRAGMENT_TAG).commitNow();
        }
    }

    /**
     * The view that holds the fragment: the root container's holder, where the screen has one.
     */
    public int fragmentHolderId() {
        return findViewById(R.id.fragment_holder) != null ? R.id.fragment_holder : android.R.id.content;
    }

    /**
     * Shows a new fragment of the class, with the extras as its arguments, in place of the current
     * one.
     */
    public void changeFragment(Class<? extends Fragment> fragmentClass, Bundle extras) {
        Fragment fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            AppLogger.error("Error creating new Fragment " + fragmentClass + ": " + e, e);
            return;
        }
        fragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction().replace(fragmentHolderId(), fragment, FRAGMENT_TAG).commitNow();
        onFragmentChanged(states() == ActivityState.RESUMED);
    }

    public void switchFragment(Class<? extends Fragment> fragmentClass, Bundle extras) {
        changeFragment(fragmentClass, extras);
    }

    /**
     * The current fragment takes the extras; false when it can't.
     */
    public boolean reconfigureCurrentFragmentIfNeeded(Bundle extras) {
        F fragment = fragment();
        return fragment != null && fragment.reconfigureIfNeeded(extras);
    }

    /**
     * The fragment hears the results of the screens it had started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultGuarded(requestCode, resultCode, data);
    }

    public void onActivityResultGuarded(int requestCode, int resultCode, android.content.Intent data) {
        F fragment = fragment();
        if (fragment != null) {
            fragment.onActivityResultGuarded(requestCode, resultCode, data);
        }
    }

    /**
     * The fragment makes the dialogs it knows, and fills them in for each showing.
     */
    @Override
    protected android.app.Dialog onCreateDialog(int id) {
        F fragment = fragment();
        android.app.Dialog dialog = fragment == null ? null : fragment.onCreateDialog(id, null, this);
        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, android.app.Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        F fragment = fragment();
        if (fragment != null) {
            fragment.onPrepareDialog(id, dialog, args);
        }
    }

    @SuppressWarnings("unchecked")
    public F fragment() {
        return (F) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    /**
     * The screen was opened as the root of the app's navigation.
     */
    public boolean openInRoot() {
        return getIntent().getBooleanExtra("open_in_root", false);
    }

    /**
     * The items of the fragment's menu, where it has one.
     */
    @Override
    public List<PageConfigContext<?>> configItemsList() {
        return fragment() instanceof ConfigMenuProvider ? ((ConfigMenuProvider) fragment()).configItemsList() : new ArrayList<>();
    }

    /**
     * The screen's fragment resumed: the toolbar shows its title, and its ⋮, search and feedback
     * as the fragment allows.
     */
    @Override
    public void onFragmentResumed(ActivityDelegate fragment) {
        super.onFragmentResumed(fragment);
        if (fragment == fragment()) {
            refreshToolbar();
            ToolbarHost.applyToolbarConfig(getTwsToolbars(), this, fragment);
        }
    }

    /**
     * A page of the main screen, shown alone, titles the screen.
     */
    @Override
    public void setupHeader() {
        if (fragment() instanceof atws.activity.main.RootContainerActivity.RootFragment) {
            atws.activity.main.RootContainerActivity.RootFragment page = (atws.activity.main.RootContainerActivity.RootFragment) fragment();
            setTitle(page.getTitle(), page.getTitleView());
        }
    }
}
