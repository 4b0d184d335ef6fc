/*
 * Contract-details subscription for the Impact UI that binds a contract record to a record
 * listener, links it to the fragment's record listenables and shows options-permission bottom
 * sheets. Binding to the underlying listenable needs a ContractDetailsFragment delegate. If
 * onSubscribe runs before any delegate is attached, underlyingPending defers that binding until
 * onDelegateAttached. onUnsubscribe removes the listener from the bound record. The inner
 * show-state classes show a promo or a fallback sheet when given a FragmentActivity.
 */
package v3;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import atws.activity.base.ActivityDelegate;
import atws.activity.contractdetails2.BaseContractDetailsSubscription;
import atws.impact.contractdetails3.ContractDetailsFragment;
import atws.impact.promo.ImpactPromoWebAppType;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartSubscription;
import atws.shared.activity.base.ChartSubscriptionBase;
import atws.shared.activity.base.ShowStateSubscription;
import atws.shared.chart.ChartView;

import control.AppContext;
import control.Record;

import contract.Conid;

import impactui.ImpactBottomSheetDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import permissions.OptionsPermissionsRequester;

import records.RecordListenable;
import records.RecordListener;

import app.attrs.SubscriptionRegistrar;

/**
 * Impact contract details subscription.
 */
public class ImpactContractDetailsSubscription extends BaseContractDetailsSubscription<Activity> implements OptionsPermissionsRequester {

    /**
     * Set only by bindRecord; while it is null, onSubscribe binds nothing.
     */
    public Record contractRecord;
    public final RecordListener recordListener = new RecordListener();

    /**
     * Marks a binding deferred for lack of a delegate; getAndSet(false) makes the deferred bind
     * run at most once for each time it is set.
     */
    public final AtomicBoolean underlyingPending = new AtomicBoolean(false);

    public ImpactContractDetailsSubscription(BaseSubscription.SubscriptionContext ctx, Record record) {
        super(ctx, record);

        SubscriptionRegistrar.register(this);
    }

    @Override
    public void onSubscribe() {
        // A delegate whose fragment is not a ContractDetailsFragment gets neither a binding nor a
        // pending mark.
        if (contractRecord != null) {
            ActivityDelegate delegate = getDelegate();
            if (delegate != null) {
                Fragment fragment = delegate.getFragment();
                if (fragment instanceof ContractDetailsFragment) {
                    bindRecord(contractRecord, ((ContractDetailsFragment) fragment).getUnderLyingRecordListenable(), false);
                }
            } else {
                underlyingPending.set(true);
            }
        }
        super.onSubscribe();
    }

    @Override
    public String loggerName() {
        return "ContractDetailsSubscription3";
    }

    @Override
    public void onUnsubscribe() {
        Record record = getRecord();
        RecordListener recordListener = this.recordListener;
            // Covers the case where no record was ever bound.
            if (record != null && recordListener != null) {
                record.unsubscribe(recordListener, true);
            }
        super.onUnsubscribe();
    }

    @Override
    public void onDelegateAttached(ActivityDelegate delegate) {
        Fragment tmp = delegate.getFragment();
        if (tmp instanceof ContractDetailsFragment) {
            ContractDetailsFragment fragment = (ContractDetailsFragment) tmp;
            // Contract-details fragments attach with their record listenable instead of taking the
            // default attach path.
            super.attachDelegate(delegate, fragment.getRecordListenable());
            if (underlyingPending.getAndSet(false)) {
                bindRecord(contractRecord, fragment.getUnderLyingRecordListenable(), false);
            }
        } else {
            super.onDelegateAttached(delegate);
        }
    }

    @Override
    public ChartSubscriptionBase<Activity, Conid, Record> createChartSubscription() {
        // The chart web app draws its own chart: the native one then asks for no bars.
        return new ChartSubscription<>(this, false, atws.shared.persistent.AppSettings.instance.isTradingViewChart() ? ChartView.Mode.tradingView : ChartView.Mode.impactApp);
    }

    /**
     * Stores the record, points the listener at the given listenable and subscribes. A true result
     * from subscribe together with a snapshot request asks the app context to update the
     * subscription; otherwise the record's current state is pushed to the listener at once. Both
     * calls in this class pass false.
     */
    public void bindRecord(Record record, RecordListenable subscriber, boolean snapshot) {
        contractRecord = record;
        recordListener.setListenable(subscriber);
        boolean prevSubscription = contractRecord.subscribe(recordListener, true);
        if (prevSubscription && snapshot) {
            AppContext.instance().updateSubscription(contractRecord);
        } else {
            recordListener.update(contractRecord);
        }
    }

    public Record getRecord() {
        return contractRecord;
    }

    @Override
    public void requestOptionsPermissionsWithAccountSelectionIfNeeded() {
        try {
            // A null delegate raises the NullPointerException handled below, and a null activity
            // shows nothing.
            AppCompatActivity activity = (AppCompatActivity) getDelegate().getActivityIfSafe();
            if (activity != null) {
                // The three dialog states (request, pending and fallback) are passed as show
                // callbacks.
                ImpactBottomSheetDialog.Companion.showOptionsPermissions(
                        activity,
                        new ImpactBottomSheetDialog.InitParams(
                                new OptionPermissionsState(ImpactPromoWebAppType.OPTIONS_REQUEST)::show,
                                new OptionPermissionsState(ImpactPromoWebAppType.OPTIONS_PENDING)::show,
                                new PromoFallbackState()::show));
            }
        } catch (NullPointerException e) {
            logger().err("ContractDetailsSubscription3.requestOptionsPermissionsWithAccountSelectionIfNeeded can not get UI fragment");
        }
    }

    /**
     * Show state that opens the promo bottom sheet for the given web-app type.
     */
    public class OptionPermissionsState extends ShowStateSubscription<Activity>.ShowState {

        public final ImpactPromoWebAppType webAppType;

        public OptionPermissionsState(ImpactPromoWebAppType webAppType) {
            this.webAppType = webAppType;
        }

        @Override
        public void showImpl(Activity activity) {
            // The sheet needs a support fragment manager; any other activity only logs an error.
            if (activity instanceof FragmentActivity) {
                ImpactBottomSheetDialog.showPromo(((FragmentActivity) activity).getSupportFragmentManager(), webAppType);
            } else {
                ImpactContractDetailsSubscription.this.logger().err("OptionPermissionsShowState.showImpl can't show bottom sheet activity is not instance of FragmentActivity. Activity: " + activity);
            }
        }
    }

    public class PromoFallbackState extends ShowStateSubscription<Activity>.ShowState {
        @Override
        public void showImpl(Activity activity) {
            // Same check as the promo state; without a FragmentActivity the fallback sheet is not
            // shown.
            if (activity instanceof FragmentActivity) {
                ImpactBottomSheetDialog.showFallback(((FragmentActivity) activity).getSupportFragmentManager());
            } else {
                ImpactContractDetailsSubscription.this.logger().err("PromoFallbackState.showImpl can't show bottom sheet activity is not instance of FragmentActivity. Activity: " + activity);
            }
        }
    }

}
