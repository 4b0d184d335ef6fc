/*
 * Tracks FYI notification status for an activity by handing subscribe, update and unsubscribe to
 * one FyiManager created in the constructor. The subscription registers itself with
 * SubscriptionRegistrar before the manager is created, subscribes only while the app context
 * reports a connection, and reports itself as not persistent.
 */
package fyi;

import atws.shared.activity.base.BaseActivitySubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.AppContext;
import atws.shared.fyi.FyiManager;
import atws.shared.fyi.IFyiSubscription;

import app.attrs.SubscriptionRegistrar;

public class FyiSubscription extends BaseActivitySubscription
    implements IFyiSubscription {

  public final FyiManager m_fyiManager;

  public FyiSubscription(BaseSubscription.SubscriptionContext ctx) {
    super(ctx);
    // Registration happens before the manager exists, so m_fyiManager is still null during this
    // call.
    SubscriptionRegistrar.register(this);
    m_fyiManager = createFyiManager(this);
  }

  public static FyiManager createFyiManager(final BaseActivitySubscription sub) {
    return new FyiManager(sub);
  }

  @Override
  public FyiManager.Status fyiStatus() {
    return m_fyiManager.status();
  }

  @Override
  public boolean allowSubscribe() {
    return super.allowSubscribe() && AppContext.instance().isConnected();
  }

  @Override
  public void onSubscribe() {
    m_fyiManager.subscribe();
  }

  @Override
  public void requestUpdate() {
    m_fyiManager.requestUpdate();
  }

  @Override
  public void onUnsubscribe() {
    m_fyiManager.unsubscribe();
  }

  @Override
  public boolean isPersistent() {
    return false;
  }
}
