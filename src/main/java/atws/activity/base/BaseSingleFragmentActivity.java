package atws.activity.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.PageConfigContext;
import c8.ActivityDescription;

/**
 * A screen that shows one fragment, made by createFragment on the first start.
 */
public abstract class BaseSingleFragmentActivity<F extends ActivityDelegate> extends BaseFragmentActivity<BaseSubscription<?>> {
    private static final String FRAGMENT_TAG = "atws.single.fragment";

    public abstract F createFragment();

    /**
     * Names the screen by its class.
     */
    public ActivityDescription description() {
        return new ActivityDescription<>(getClass());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fragment() == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) createFragment(), FRAGMENT_TAG).commitNow();
        }
    }

    /**
     * The fragment hears the results of the screens it had started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        F fragment = fragment();
        if (fragment != null) {
            fragment.onActivityResultGuarded(requestCode, resultCode, data);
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

    public List<PageConfigContext<?>> configItemsList() {
        return new ArrayList<>();
    }
}
