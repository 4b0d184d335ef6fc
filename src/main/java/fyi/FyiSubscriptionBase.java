/*
 * Base class for notification-list subscriptions. It owns one table model that bound table
 * fragments display, and fills it in two phases. onSubscribe clears the model, marks it as loading
 * and requests notifications from the app client. The model subscribes only when the load callback
 * arrives while this subscription is active and no logout is under way. Binding a fragment
 * attaches its table and sets the empty status to no-notifications, and unbinding detaches it.
 */
package fyi;

import atws.activity.base.ActivityDelegate;
import atws.activity.fyi.BaseNotificationActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.AppContext;
import atws.shared.app.AutoLogoutMgr;
import atws.shared.fyi.FyiListSubscription;
import atws.shared.fyi.FyiListTableModel;
import atws.ui.table.TableListFragment;

import app.attrs.AppClient;
import app.attrs.SubscriptionRegistrar;

import notification.Notification;
import notification.NotificationListener;

import java.util.List;

/**
 * FyiSubscription controls data for BaseNotificationActivity.
 *
 */
public abstract class FyiSubscriptionBase<T extends BaseNotificationActivity> extends FyiListSubscription<T> {
  public final FyiListTableModel m_fyiModel = new FyiListTableModel();

  public FyiSubscriptionBase(BaseSubscription.SubscriptionContext subscriptionContext) {
    super(subscriptionContext);
    // Registered here and again on every onSubscribe.
    SubscriptionRegistrar.register(this);
  }

  public static FyiListTableModel getModelOf(FyiSubscriptionBase fyiSubscription) {
    return fyiSubscription.m_fyiModel;
  }

  @Override
  public boolean allowSubscribe() {
    return super.allowSubscribe() && AppContext.instance().isConnected();
  }

  @Override
  public void unbindFragment(ActivityDelegate fragment) {
    if (fragment instanceof TableListFragment) {
      ((TableListFragment) fragment).unbindTable();
    }
  }

  @Override
  public void onSubscribe() {
    SubscriptionRegistrar.register(this);
    // The model shows the loading state for as long as the request is pending.
    m_fyiModel.setEmptyStatus(FyiListTableModel.EmptyStatus.LOADING);
    m_fyiModel.clear();
    AppClient.getInstance().notifications().requestNotifications(new NotificationListener() {
      public void onError(String errorMsg) {
        logger().err(errorMsg);
      }

      // The total count is not used; only the loaded callback matters.
      public void onTotal(int total) {
      }

      // Neither the loaded count nor the list is read here.
      public void onLoaded(int loaded, List<Notification> flaggedSymbolsList) {
        // Guards against a callback that arrives after the screen went inactive or a logout
        // started, which would otherwise subscribe the model anyway.
        if (isActive() && !AutoLogoutMgr.isLogoutInProgress()) {
          getModelOf(FyiSubscriptionBase.this).subscribe();
          logger().log(("FyiSubscription subscribed"), true);
        } else {
          logger().log(("FyiSubscription subscribe cancelled"), true);
        }
      }
    });
  }

  @Override
  public void onUnsubscribe() {
    m_fyiModel.unsubscribe();
    logger().log(("FyiSubscription unsubscribed"), true);
  }

  @Override
  public void bindFragment(ActivityDelegate fragment) {
    if (fragment instanceof TableListFragment) {
      ((TableListFragment) fragment).bindTable();
    }
    // Set for every bound fragment, which replaces LOADING if the request is still pending.
    m_fyiModel.setEmptyStatus(FyiListTableModel.EmptyStatus.NO_NOTIFICATIONS);
  }

  @Override
  public FyiListTableModel getFyiModel() {
    return m_fyiModel;
  }
}
