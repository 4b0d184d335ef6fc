/*
 * A static starter puts the current account's id into a WebAppDataHolder in the intent's extras.
 * The screen passes those extras to its calendar fragment as arguments and handles back through
 * the fragment's subscription.
 */
package atws.activity.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import activity.ActivityClasses;
import atws.activity.base.BaseSingleFragmentActivity;
import atws.activity.base.NavigationRootActivity;
import atws.app.R;
import atws.shared.web.WebAppDataHolder;
import control.AppContext;
import resources.StringResources;

/**
 * The event calendar web app, for the current account. Opened as the root of the app's navigation,
 * back asks before the app closes; else it goes back in the page, then closes the screen.
 */
public class CalendarActivity extends BaseSingleFragmentActivity<CalendarFragment> implements NavigationRootActivity {
    public static void startCalendarActivity(Context context) {
        account.Account account = AppContext.instance().currentAccount();
        // With no current account, the account name is null.
        WebAppDataHolder data = new WebAppDataHolder().setAccountName(account == null ? null : account.getAccountId());
        context.startActivity(new Intent(context, CalendarActivity.class).putExtra(ActivityClasses.EXTRA_WEBAPP_DATA, data));
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setRootContainerType(ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
        getTwsToolbar().setTitleText(StringResources.getString(R.string.EVENT_CALENDAR));
    }

    @Override
    public CalendarFragment createFragment() {
        CalendarFragment fragment = new CalendarFragment();
        // The whole extras bundle, EXTRA_WEBAPP_DATA included, becomes the fragment's arguments.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public boolean isNavigationRoot() {
        return openInRoot();
    }

    @Override
    public void onBackPressed() {
        CalendarFragment fragment = fragment();
        // Until the fragment exists and has a subscription, back keeps its default behaviour.
        if (fragment != null && fragment.getSubscription() != null) {
            fragment.getSubscription().onBackPressed(this);
        } else {
            super.onBackPressed();
        }
    }
}
