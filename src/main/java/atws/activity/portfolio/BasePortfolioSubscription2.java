/*
 * Base table subscription for portfolio screens. It holds a portfolio data model and an optional
 * web fragment, and ties the model's lifecycle to subscribe, unsubscribe and fragment destruction.
 * It also binds or unbinds the fragment's table around the superclass binding. The constructor
 * registers the instance with SubscriptionRegistrar before storing the model. The disable handler
 * is always the same finishOnDisable instance, which finishes the current activity;
 * updateDisableHandler reinstalls it after subscribe and after unsubscribe.
 */
package atws.activity.portfolio;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import atws.activity.base.ActivityDelegate;
import atws.shared.activity.base.ActivitySubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.BaseTableSubscription;
import atws.shared.activity.base.TableDataSource;

import contract.Conid;
import contracts.ContractDetailsOpener;

import java.util.List;

import portfolio.Position;

import requests.DataItem;
import requests.DataRequest;

import app.attrs.SubscriptionRegistrar;

import tabledata.TableRowData;

public abstract class BasePortfolioSubscription2<PA extends Activity, PM extends PortfolioDataModel> extends BaseTableSubscription<PA, Conid, TableRowData> implements BasePortfolioSubscription {

    public PM portfolioModel;

    public PortfolioWebFragment portfolioFragment;

    /**
     * Created once per subscription; the lambda calls finishActivity, which does nothing when no
     * activity is attached, so disabling a detached subscription closes nothing.
     */
    public final ActivitySubscription.DisableHandler finishOnDisable = new ActivitySubscription.DisableHandler(true, () -> BasePortfolioSubscription2.this.finishActivity());


    public BasePortfolioSubscription2(PM portfolioModel, BaseSubscription.SubscriptionKey subscriptionKey) {
        super(subscriptionKey);
        SubscriptionRegistrar.register(this);
        this.portfolioModel = portfolioModel;
    }


    @Override
    public void unbindFragment(ActivityDelegate oldDelegate) {
        // The cast assumes every delegate passed here is a BasePortfolioFragment, and any other
        // delegate throws ClassCastException. The table is unbound before the superclass unbinds
        // the fragment.
        BasePortfolioFragment oldFragment = (BasePortfolioFragment) oldDelegate;
        oldFragment.unbindTable();
        super.unbindFragment(oldDelegate);
    }


    @Override
    public void onActivityUnbound(PA activity) {
        // Intentionally empty implementation
    }

    @Override
    public void onSubscribe() {
        // The model is initialised before the data request and before the superclass subscribe
        // runs. The listener passed to DataRequest has empty callbacks, so neither data nor errors
        // change any state here.
        portfolioModel.onInit();
        updateDisableHandler();
        logger().log(".onSubscribe", true);
        DataRequest.INSTANCE.send(new DataRequest.Listener() {
            @Override
            public void onError(String errorDescription) {
            }

            @Override
            public void onData(List<DataItem> positions) {
            }
        });
        super.onSubscribe();
    }


    @Override
    public void onActivityBound(PA activity) {
        // Intentionally empty implementation
    }

    @Override
    public void onUnsubscribe() {
        // The superclass unsubscribes first; then the model is destroyed, the web fragment
        // reference is cleared and the disable handler is reinstalled.
        super.onUnsubscribe();
        portfolioModel.onDestroy();
        portfolioFragment = null;
        updateDisableHandler();
        logger().log(".onUnsubscribe", true);
    }


    @Override
    public void bindFragment(ActivityDelegate newDelegate) {
        // Same cast rule as unbindFragment; the fragment's table is bound before the superclass
        // records the new delegate.
        BasePortfolioFragment newFragment = (BasePortfolioFragment) newDelegate;
        newFragment.bindTable();
        super.bindFragment(newDelegate);
    }


    @Override
    public TableDataSource getTableDataSource() {
        // Casts the data source holder, so the holder must implement TableDataSource or this
        // throws ClassCastException.
        return (TableDataSource) getDataSourceHolder();
    }

    @Override
    public void onFragmentDestroyed(ActivityDelegate activityDelegate) {
        // The model's onDestroy runs here as well as in onUnsubscribe, so a model can receive it
        // from both paths.
        portfolioModel.onDestroy();
        super.onFragmentDestroyed(activityDelegate);
    }

    @Override
    public void resubscribe() {
        // With no bound fragment, or a fragment whose getActivityIfSafe returns null, the
        // subscribe request is marked as ignored. The superclass resubscribe is still called in
        // every case and decides how that mark is used.
        ActivityDelegate activityDelegate = getBoundFragment();
        if (activityDelegate == null) {
            logger().log("BasePortfolioFragmentSubscription.resubscribe: ignoreSubscribeRequest since no bound fragment", true);
            ignoreSubscribeRequest();
        } else if (activityDelegate.getActivityIfSafe() == null) {
            logger().log("BasePortfolioFragmentSubscription.resubscribe: ignoreSubscribeRequest since fragment is not active", true);
            ignoreSubscribeRequest();
        }
        super.resubscribe();
    }

    @Override
    public void updateDisableHandler() {
        setDisableHandler(finishOnDisable);
    }


    @Override
    public ActivitySubscription<PA>.DisableHandler getDisableHandler() {
        return finishOnDisable;
    }

    public PM getPortfolioModel() {
        return portfolioModel;
    }

    public void setPortfolioModel(PM portfolioModel) {
        this.portfolioModel = portfolioModel;
    }

    public void openContractDetails(Position aquaPortfolio, final Runnable processedCallback) {
        // Contract details can only be opened from a FragmentActivity. For any other activity, or
        // null, an error is logged and processedCallback is not invoked here.
        PA activity = this.activity();
        if (activity instanceof FragmentActivity) {
            ContractDetailsOpener manager = new ContractDetailsOpener();
            ActivitySubscription.OpenParams params = new ActivitySubscription.OpenParams();
            manager.open(params, (FragmentActivity) activity, aquaPortfolio, processedCallback);
            return;
        }
        logger().err(".openContractDetails can't open contract details. Activity is not instance of FragmentActivity. Activity: " + activity);
    }

    public PortfolioWebFragment getPortfolioFragment() {
        return portfolioFragment;
    }

    public void setPortfolioFragment(PortfolioWebFragment portfolioFragment2) {
        portfolioFragment = portfolioFragment2;
    }

    private void finishActivity() {
        // activity() may return null, so finish is called only when an activity is attached.
        PA activity = activity();
        if (activity != null) {
            activity.finish();
        }
    }
}
