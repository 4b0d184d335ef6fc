/*
 * Hosts the TradingView chart web app as a child fragment inside a contract details view.
 * initFragment shows the container and adds the fragment once under a fixed tag, passing the
 * contract's exchange identifier in its arguments. A chart subscription handed in through
 * setChartSubscription is attached to the TradingView subscription when that subscription is
 * created, and paint callback lookups and finishing events are forwarded to that subscription.
 */
package atws.activity.webdrv.restapiwebapp.tradingview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import atws.activity.contractdetails.ContractDetailsHolder;
import atws.activity.webdrv.restapiwebapp.RestWebAppFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartSubscription;
import atws.shared.chart.ChartPaintCallback;
import atws.shared.util.BaseUIUtil;
import atws.shared.web.WebAppDataHolder;

import tradingview.TradingViewSubscription;

import webdrv.WebAppType;

public class TradingViewChartWebAppFragment extends RestWebAppFragment<TradingViewSubscription> {
    private static final String TRADING_VIEW_CHART_WEBAPP_FRAGMENT_NAME = "TradingViewChartWebappFragment";
    private ChartSubscription<Activity> m_chartSubscription;

    /**
     * Skips the add when a fragment with this tag already exists, so repeated calls do not stack
     * duplicate charts in the container.
     */
    private static void addChildFragmentIfNeeded(FragmentManager fragmentManager, String name, int containerId, Class<? extends Fragment> fragmentClass, Bundle args) {
        if (fragmentManager.findFragmentByTag(name) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(containerId, fragmentClass, args, name);
            transaction.commit();
        }
    }

    /**
     * Does nothing when the details view has no chart container. The exchange comes from the
     * record and falls back to the contract info when the record has none.
     */
    public static void initFragment(FragmentManager fragmentManager, ContractDetailsHolder detailHolder, ViewGroup detailsFragmentView) {
        View fragmentContainer = detailsFragmentView.findViewById(R.id.trading_view_chart_webapp_frag_container);
        if (fragmentContainer != null) {
            BaseUIUtil.setViewVisible(fragmentContainer, true);
            String exchange = detailHolder.getRecord().getConidExchange();
            if (exchange == null) {
                exchange = detailHolder.getContractInfo().getConidEx();
            }

            Bundle bundle = new Bundle();
            bundle.putString("atws.activity.conidExchange", exchange);
            addChildFragmentIfNeeded(fragmentManager,
                    TRADING_VIEW_CHART_WEBAPP_FRAGMENT_NAME,
                    R.id.trading_view_chart_webapp_frag_container,
                    TradingViewChartWebAppFragment.class,
                    bundle);
        }
    }

    /**
     * Left empty so this fragment never changes the page configuration icon.
     */
    @Override
    public void showHidePageConfigurationIcon() { }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi;
    }

    @Override
    public TradingViewSubscription newSubscriptionInstance(BaseSubscription.SubscriptionContext ctx, WebAppDataHolder holder) {
        return new TradingViewSubscription(ctx, holder);
    }

    /**
     * The chart subscription is read only at creation time, so setChartSubscription must run
     * before the subscription is created to take effect.
     */
    @Override
    public TradingViewSubscription createSubscription(BaseSubscription.SubscriptionContext ctx, Object ... objects) {
        TradingViewSubscription tradingViewSubscription = super.createSubscription(ctx, objects);
        tradingViewSubscription.setChartSubscription(m_chartSubscription);

        return tradingViewSubscription;
    }

    @Override
    public String loggerName() {
        return "TradingViewChartWebAppFragment";
    }

    public ChartPaintCallback getChartPaintCallback() {
        return getSubscription().getPaintCallback();
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);

        // Retaining the instance keeps the fragment, and with it m_chartSubscription, across
        // configuration changes.
        setRetainInstance(true);
    }

    public void onFinishing() {
        getSubscription().onFragmentFinishing();
    }

    public void setChartSubscription(ChartSubscription<Activity> chartSubscription) {
        m_chartSubscription = chartSubscription;
    }
}
