/*
 * A task that a subscription runs against its activity to open the watchlist screen. It
 * deactivates the registered watchlist subscription, then either routes the intent through the
 * navigation menu with an "open_in_root" flag or starts it directly, and marks itself complete.
 */
package quotes;

import android.content.Intent;

import atws.activity.base.BaseActivity;
import atws.activity.base.CollapseManager;
import atws.activity.navmenu.NavMenuNavigator;
import atws.shared.activity.base.BaseActivitySubscription;

import app.attrs.SubscriptionRegistrar;

public class ActivityOpener extends BaseActivitySubscription<BaseActivity>.ActivityTask {

  private final boolean openInRoot;

  public ActivityOpener(BaseActivitySubscription<BaseActivity> subscription, boolean openInRoot) {
    // The qualified superclass call binds this inner ActivityTask to the given subscription
    // instance.
    subscription.super();
    this.openInRoot = openInRoot;
  }

  @Override
  public void execute(BaseActivity activity) {
    // With a null activity nothing happens and complete() is not called.
    if (activity != null) {

      QuotesPageSubscription wl = SubscriptionRegistrar.watchlistSubscription();
      if (wl != null)
        wl.setActive(false);
      Intent intent = CollapseManager.createWatchlistIntent(activity);
      if (openInRoot) {
        intent.putExtra("open_in_root", true);
        NavMenuNavigator.openIntentFromMenu(activity, intent);
      } else {
        activity.startActivity(intent);
      }
      complete();
    }
  }


  
}
