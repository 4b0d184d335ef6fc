/*
 * Feeds the scanners list screen from a ScannerList. It subscribes and unsubscribes the list
 * together with this subscription. When cloud scanners are enabled, it adds itself as a cloud
 * scanners listener on subscribe and removes itself on unsubscribe. List state is refreshed on
 * scanner changes, fragment binding, a list swap and cloud load failures. A finished cloud load
 * posts refreshTask to the main thread to rebuild the table. List failures are logged and shown
 * through the error handler.
 */
package scanner;

import atws.activity.base.ActivityDelegate;
import atws.activity.scanners.ScannersListActivity;
import atws.activity.scanners.ScannersListFragment;
import atws.shared.activity.base.BaseListSubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseTwsPlatform;

import cloud.CloudScannersListener;

import scannercore.CloudScanners;
import scannercore.ScannerFeatures;
import scannercore.ScannerList;
import scannercore.ScannersListProvider;

import app.attrs.SubscriptionRegistrar;

import utils.AppLogger;

public class ScannersListSubscription extends BaseListSubscription<ScannersListActivity> implements ScannersListProvider, CloudScannersListener {
  /**
   * Posted to the main thread when cloud scanners load. It resets the table helper first, so the notify
   * rebuilds the table from a clean state.
   */
  public final Runnable refreshTask = new Runnable() {
    @Override
    public void run() {
      ScannersListSubscription.getTableHelper(ScannersListSubscription.this).reset();
      ScannersListSubscription.this.notifyTableChanged();
    }
  };
  /**
   * Can be null: most methods check before use, but setScanners dereferences it directly, so it
   * needs a non-null list.
   */
  public ScannerList scanners;
  /**
   * Shows scanner list failures using the base class handler.
   */
  public BaseListSubscription<ScannersListActivity>.ErrorHandler errorHandler = new ErrorHandler();
  /**
   * Shows the cloud loading state and is reset by refreshTask once loading finishes.
   */
  public BaseListSubscription<ScannersListActivity>.TableHelper tableHelper = new TableHelper();

  public ScannersListSubscription(ScannerList scanners, BaseSubscription.SubscriptionContext subscriptionContext) {
    super(subscriptionContext);
    this.scanners = scanners;
    SubscriptionRegistrar.register(this);
  }

  @Override
  public void onScannersChanged() {
    if (this.scanners != null) {
      this.scanners.listState().refresh();
    }
  }

  @Override
  public void setScanners(ScannerList scanners) {
    this.scanners = scanners;
    this.scanners.listState().refresh();
    // When this subscription is already live, the new list is subscribed at once so it starts
    // receiving data without a resubscribe.
    if (isSubscribed()) {
      this.scanners.subscribe();
    }
  }

  @Override
  public void unbindFragment(ActivityDelegate activityDelegate) {
      ((ScannersListFragment) activityDelegate).unbindTable();
  }

  @Override
  public void onSubscribe() {
    if (this.scanners != null) {
      this.scanners.subscribe();
    }
    SubscriptionRegistrar.register(this);
    AppLogger.log("Scanners list subscribed", true);
    // The listener is added and removed under the same feature check, so it is registered only
    // while subscribed with cloud scanners enabled.
    if (ScannerFeatures.cloudScannersEnabled()) {
      CloudScanners.instance().addListener(this);
    }
  }

  @Override
  public void onUnsubscribe() {
    if (this.scanners != null) {
      this.scanners.unsubscribe();
    }
    AppLogger.log("Scanners list unsubscribed", true);
    if (ScannerFeatures.cloudScannersEnabled()) {
      CloudScanners.instance().removeListener(this);
    }
  }

  @Override
  public void bindFragment(ActivityDelegate activityDelegate) {
    ((ScannersListFragment) activityDelegate).bindTable();
    if (this.scanners != null) {
      this.scanners.listState().refresh();
    }
  }

  @Override
  public void onScannersFailed(String failureMessage) {
    AppLogger.error("Failed to receive scanners!" + failureMessage);
    this.errorHandler.show(failureMessage, handler);
  }

  @Override
  public ScannerList scanners() {
    return this.scanners;
  }

  @Override
  public void onActivityDestroyed(ScannersListActivity scannersListActivity) {
    super.onActivityDestroyed(scannersListActivity);
    if (this.scanners != null) {
      this.scanners.unsubscribe();
    }
  }

  @Override
  public void onCloudScannersLoading() {
    // The table stays in its loading state until refreshTask resets the helper.
    this.tableHelper.startLoading();
  }

  @Override
  public void onCloudScannersLoaded() {
    // The refresh goes through BaseTwsPlatform.runOnMainThread rather than running inline.
    BaseTwsPlatform.runOnMainThread(this.refreshTask);
  }

  @Override
  public void onCloudScannersFailed() {
    AppLogger.error("Failed loading cloud scanners");
    // After a cloud failure the list state is still refreshed, if a list exists, so the screen
    // shows the scanners it has.
    if (this.scanners != null) {
      this.scanners.listState().refresh();
    }
  }

  /**
   * Static accessor that refreshTask uses to reach the table helper from inside the anonymous
   * Runnable.
   */
  public static BaseListSubscription.TableHelper getTableHelper(ScannersListSubscription scannersListSubscription) {
    return scannersListSubscription.tableHelper;
  }
}
