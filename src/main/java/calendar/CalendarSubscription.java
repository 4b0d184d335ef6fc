/*
 * Backs a calendar web page shown inside the app. It supplies URL logic that loads the page for
 * the current account, and handles JSON commands the page sends before passing them to the base
 * class. "showFilters" stores a flag and refreshes the toolbar. "setTitle" stores a title and asks
 * the calendar fragment to redraw it. "addEvent" either opens the alert editor with a time
 * condition or exports the event to the device calendar through the web app host. Toolbar
 * refreshes and toasts are posted to the UI thread, and a web app reset hides the filters again.
 */
package calendar;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import atws.activity.base.ActivityDelegate;
import atws.activity.base.BaseActivity;
import atws.activity.base.BaseSingleFragmentActivity;
import atws.activity.base.NavigationRootActivity;
import atws.activity.calendar.CalendarFragment;
import atws.activity.main.RootContainerActivity;
import atws.activity.navmenu.NavMenuNavigator;
import atws.activity.webdrv.WebAppHost;
import atws.activity.webdrv.restapiwebapp.BaseRestWebAppUrlLogic;
import atws.activity.webdrv.restapiwebapp.RestWebAppBase;
import atws.activity.webdrv.restapiwebapp.RestWebAppUrlLogic;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppDataHolder;

import account.Account;

import alerts.AConditionWrapper;
import alerts.AlertData;

import condition.AlertCondition;
import condition.ConditionType;

import activity.ActivityTracker;

import resources.StringResources;

import text.StringUtils;

import utils.DateFormatter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import webdrv.RestWebAppType;
import webdrv.WebAppUrl;

public class CalendarSubscription extends RestWebAppBase {
  /**
   * Set only by the "showFilters" command and cleared on web app reset, so a reloaded page starts
   * with filters hidden.
   */
  public boolean m_filtersShown = false;
  /**
   * Stays null until the first "setTitle" command, which always applies its title because of the
   * null check there.
   */
  public String m_title = null;

  public CalendarSubscription(BaseSubscription.SubscriptionContext subscriptionContext, WebAppDataHolder holder) {
    super(subscriptionContext, holder);
  }

  /**
   * The two checks are independent, so an activity of both kinds gets both refreshes; a null or
   * other activity gets none.
   */
  private void refreshToolbarAndMenu() {
    Activity activity = activity();
    if (activity instanceof BaseSingleFragmentActivity) {
      ((BaseSingleFragmentActivity)activity).refreshToolbar();
    }
    if (activity instanceof RootContainerActivity) {
      ((RootContainerActivity) activity).refreshBottomNavMenu();
    }
  }

  /**
   * Does nothing when no activity is attached, so the message is dropped without notice.
   */
  private void showToast(String str) {
    Activity activity = activity();
    if (activity != null) {
      Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
    }
  }
  
  @Override
  public RestWebAppUrlLogic createUrlLogic() {
    // The inner class is bound to this subscription, so its account() reads this subscription's
    // current account.
    return new CalendarRestWebAppLogic(dataHolder());
  }

  @Override
  public WebAppDataHolder dataHolder() {
    // Narrows the inherited holder; the cast throws if the base class holds another type.
    return (WebAppDataHolder) super.dataHolder();
  }

  public final void refreshChrome() {
    // Posted rather than called directly, so the command handler can use it from whatever thread
    // it runs on.
    postOnUiThread(this::refreshToolbarAndMenu);
  }

  public final void showToastAsync(String str) {
    postOnUiThread(() -> showToast(str));
  }

  @Override
  public boolean allowSubscribe() {
    // Readiness is checked first, so the base checks run only once the web app is ready.
    return isWebAppReady() && super.allowSubscribe();
  }

  public boolean isFiltersShown() {
    return m_filtersShown;
  }

  @Override
  public void onWebAppReset() {
    // The base reset runs first, then the flag is cleared, and only then is the toolbar refreshed
    // so it reflects hidden filters.
    super.onWebAppReset();
    m_filtersShown = false;
    refreshChrome();
  }

  public boolean hasValidAccount() {
    // Only a non-empty account name in the data holder counts as a valid account.
    return StringUtils.isNotEmpty(dataHolder().accountName());
  }

  /**
   * The host must be a CalendarWebAppHost or the cast throws; the only caller here checks that
   * first.
   */
  public static void exportToCalendar2(WebAppHost restWebApp, final String title, final String notes, final long epochTime) {
    ((CalendarWebAppHost)restWebApp).exportToCalendar(title, notes, epochTime);

  }

  /**
   * Builds one TIME condition "time >= epochTimeStr" and opens the alert editor named by
   * ActivityTracker with it, as a transparent screen. It uses the current activity directly for
   * the intent and for starting it. It is reached from "addEvent" only when the time is positive.
   */
  public final void createAlert(final String title, final String notes, final String epochTimeStr) {
    final Activity activity = activity();

    final AlertCondition.Builder criteriaItem = new AlertCondition.Builder();
    criteriaItem.setType(ConditionType.TIME.code());
    criteriaItem.setOperator(">=");
    criteriaItem.setValue(epochTimeStr);
    criteriaItem.setMode("n");

    final ArrayList<AConditionWrapper> list = new ArrayList<>();
    list.add(new AConditionWrapper(criteriaItem));

    final AlertData alertData = new AlertData(title,
        notes, 
        list,
        true,
        null,
        false
        );

    final Intent intent = new Intent(activity, ActivityTracker.instance().alertEditActivity());
    // putExtra only accepts Parcelable or Serializable values, so AlertData must be one of them.
    intent.putExtra("atws.activity.alerts.AlertData", alertData);
    intent.putExtra("atws.activity.transparent", true);
    activity.startActivity(intent);
  }

  @Override
  public String loggerName() {
    return "CalendarFragmentSubscription";
  }

  @Override
  public void onBackPressed(BaseActivity baseActivity) {
    // At the navigation root, back asks for exit confirmation; elsewhere the base handling runs.
    // For an activity that is not a NavigationRootActivity, nothing happens.
    if (baseActivity instanceof NavigationRootActivity) {
      boolean isRoot = ((NavigationRootActivity)baseActivity).isNavigationRoot();
      if (isRoot) {
        NavMenuNavigator.confirmExit(baseActivity, baseActivity.navigationDrawer());
      } else {
        super.onBackPressed(baseActivity);
      }
    }
  }

  public String getTitle() {
     return m_title;
  }

  @Override
  public String preProcessCustomSentData(JSONObject rootJO, String command) throws JSONException {
    // Blocked commands return null before reaching the base handler, so they get no processing at
    // all.
    if (isCommandBlocked(command)) {
      return null;
    }

    // getJSONObject throws if "data" is missing or not an object, even for commands the switch
    // ignores, and the exception goes to the caller.
    JSONObject cmdJo = rootJO.getJSONObject("data");
    switch (command) {
      case "showFilters":
        // optBoolean yields false when the key is absent, so a missing value hides the filters.
        boolean shown = cmdJo.optBoolean("showFilters");
        m_filtersShown = shown;
        refreshChrome();
        break;
      case "setTitle":
        ActivityDelegate fragment = fragment();
        // The title is stored only when the fragment is a CalendarFragment; otherwise m_title
        // keeps its old value.
        if (fragment instanceof CalendarFragment) {
          final String title = cmdJo.optString("title");
          // The fragment redraws only on a change. optString gives "" for a missing key, so a
          // missing title replaces a real one with "".
          if (m_title == null || !m_title.equals(title)) {
            m_title = title;
            ((CalendarFragment)fragment).updateTitle();
          }
        }
        break;
      case "addEvent":
        final String type = cmdJo.optString("type");
        final String notes = cmdJo.optString("notes");
        final String title = cmdJo.optString("title");

        // optLong gives 0 for a missing or non-numeric value, which the checks below treat as
        // absent. Example: 1700000000 seconds becomes 1700000000000 ms.
        final long time = cmdJo.optLong("time");
        final long epochTimeMillis = time * 1000L; // seconds to milliseconds

        if ("alert".equals(type)) {
          if (time > 0L) {
            // Alerts receive the time as a string from DateFormatter, while the calendar export
            // receives raw milliseconds.
            createAlert(title, notes, DateFormatter.format(epochTimeMillis));
          } else {
            logger().err(".preProcessCustomSentData can't create alert. Time data is absent");
            showToastAsync(StringResources.getString(R.string.ALERT_CREATION_FAILED));
          }
        } else if ("calendar".equals(type)) {
          if (time > 0L) {
            WebAppHost restWebApp = webAppHost();
            // When the host is not a CalendarWebAppHost, the event is dropped without a log or
            // toast.
            if (restWebApp instanceof CalendarWebAppHost) {
              runOnUiThread(() -> exportToCalendar2(restWebApp, title, notes, epochTimeMillis));
            }
          } else {
            logger().err(".preProcessCustomSentData can't create calendar event. Time data is absent");
            showToastAsync(StringResources.getString(R.string.CALENDAR_EXPORT_FAILED));
          }
        }
        break;
      default:
        break;
    }
    // Every unblocked command, handled or not, continues to the base handler, and its result is
    // returned.
    return super.preProcessCustomSentData(rootJO, command);
  }

  public class CalendarRestWebAppLogic extends BaseRestWebAppUrlLogic {

    public CalendarRestWebAppLogic(WebAppDataHolder webAppDataHolder) {
      super(CalendarSubscription.this, RestWebAppType.CALENDAR, webAppDataHolder);
    }

    @Override
    public Account account() {
      return CalendarSubscription.this.currentAccount();
    }

    @Override
    public WebAppUrl url(boolean pageLoaded) {
      // Ignores pageLoaded and always asks the base class for the URL as if the page were loaded.
      return super.url(true);
    }

    @Override
    public boolean useAccount() {
      return true;
    }

  }
}
