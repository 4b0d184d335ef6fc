/*
 * Hosts a single quotes fragment and exposes it to the app as the quotes host. Page tracking,
 * config items, the adapter, the subscription, search and the title are all taken from the
 * fragment that createFragment builds from the launching intent's extras. The activity also
 * decides whether its toolbar acts as a navigation root, filters activity results before passing
 * them to the fragment, and lets the fragment's import dialog take precedence over the
 * paper-account disclaimer.
 */
package atws.activity.quotes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.BaseActivityLogic;
import atws.activity.base.BaseSingleFragmentActivity;
import atws.activity.base.CollapseManager;
import atws.activity.base.DefaultActivityLogic;
import atws.activity.base.DescriptionProvider;
import atws.activity.base.NavigationRootActivity;
import atws.app.R;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.util.BaseUIUtil;

import atws.shared.persistent.AppSettings;

import c8.ActivityDescription;

import java.util.List;

import quotesdata.IQuotesAdapter;
import quotesdata.PageTracker;
import quotesdata.QuotesActivityHost;
import quotesdata.QuotesSubscription;

import utils.AppLogger;

public class QuotesActivity extends BaseSingleFragmentActivity<BaseRegularQuotesFragment> implements DescriptionProvider, QuotesActivityHost, NavigationRootActivity {

    @Override
    public PageTracker pageTracker() {
        return fragment().pageTracker();
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    @Override
    public boolean supportsWideScreen() {
        return true;
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_privacy_3dot;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);

        // The toolbar's navigation mode follows isNavigationRoot, in step with onNavMenuClick.
        BaseUIUtil.setupToolbarNavigation(getTwsToolbar(), isNavigationRoot());
    }

    @Override
    public boolean isNavigationRoot() {
        return openInRoot();
    }

    @Override
    public void onNavMenuClick(View view) {
        if (isNavigationRoot()) {
            super.onNavMenuClick(view);
        } else {
            // Outside the navigation root, the menu button acts as back.
            onBackPressed();
        }
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        if (AppSettings.instance.isExtendedLog()) {
            AppLogger.log("QuotesActivity.onActivityResult() requestCode=" + requestCode + "; resultCode=" + resultCode + "; data=" + data);
        }
        // Only successful results that carry data reach the fragment, and only when requestCode >>
        // 16 is zero, which holds just for codes from 0 to 65535: for example 5 passes, while
        // 65541 (0x10005) and any negative code are skipped. Results that arrive during a collapse
        // are also skipped.
        if (data != null && resultCode == RESULT_OK && ((requestCode >> 16) == 0) && !CollapseManager.getInstance().isCollapsing()) {
            fragment().setActivityResult(requestCode, resultCode, data);
        }
        // The base handler runs whether or not the fragment received the result.
        super.onActivityResultGuarded(requestCode, resultCode, data);
    }

    @Override
    public BaseRegularQuotesFragment createFragment() {
        QuotesFragment f = new QuotesFragment();
        // The launch intent's extras become the fragment's arguments.
        f.setArguments(getIntent().getExtras());
        return f;
    }

    @Override
    public List<PageConfigContext<?>> configItemsList() {
        return fragment().configItemsList();
    }

    @Override
    public ActivityDescription<QuotesActivity> description() {
        return new ActivityDescription<QuotesActivity>(QuotesActivity.class);
    }

    @Override
    public IQuotesAdapter getIQuotesAdapter() {
        return fragment().getIQuotesAdapter();
    }

    @Override
    public QuotesSubscription quotesSubscription() {
        return fragment().quotesSubscription();
    }

    @Override
    public void startSearch() {
        fragment().startSearch(this);
    }

    @Override
    public void onNoPaperAccountDisclaimerDialogNeeded(BaseActivityLogic activityLogic) {
        AppLogger.debug("onNoPaperAccountDisclaimerDialogNeeded()");
        // The base disclaimer is shown only when the fragment's import-dialog check returns false.
        if (!fragment().displayImportDialogIfNeeded()) {
            super.onNoPaperAccountDisclaimerDialogNeeded(activityLogic);
        }
    }

    @Override
    public BaseActivityLogic createBaseActivityLogic(BaseActivityLogic.ActivityInterface activity) {
        return new DefaultActivityLogic(activity) {
            @Override
            public boolean displayImportDialog() {
                // The activity logic uses the same fragment check for its own import-dialog
                // decision.
                return QuotesActivity.this.fragment().displayImportDialogIfNeeded();
            }
        };
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();

        // The title is refreshed from the fragment on every resume.
        setTitle(fragment().getTitle());
    }
}
