package tradingview;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import atws.activity.webdrv.WebDrivenHost;
import atws.activity.webdrv.restapiwebapp.RestWebAppBase;
import atws.activity.webdrv.restapiwebapp.RestWebAppUrlLogic;
import atws.activity.webdrv.restapiwebapp.TypedRestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartSubscription;
import atws.shared.chart.ChartPaintCallback;
import atws.shared.web.WebAppDataHolder;
import contract.Conid;
import utils.SsoDefaults;
import webdrv.RestWebAppType;

/**
 * The contract's chart web app: its page is asked for with the contract's conid and exchange,
 * which its screen part has in its arguments; the native chart subscription it is given paints.
 */
public class TradingViewSubscription extends RestWebAppBase {
    private ChartSubscription<Activity> m_chartSubscription;
    private String m_conidExchange;

    public TradingViewSubscription(BaseSubscription.SubscriptionContext key, WebAppDataHolder data) {
        super(key, data == null ? new WebAppDataHolder() : data);
    }

    public void setChartSubscription(ChartSubscription<Activity> chartSubscription) {
        m_chartSubscription = chartSubscription;
    }

    /**
     * The chart's paint target: the chart subscription, or null without one.
     */
    public ChartPaintCallback getPaintCallback() {
        return m_chartSubscription;
    }

    /**
     * The screen part closes for good: the page's subscription ends.
     */
    public void onFragmentFinishing() {
        unsubscribe();
    }

    /**
     * The contract comes from the arguments of the part that shows the page.
     */
    @Override
    public void loadWebApp(WebDrivenHost host, String savedUrl) {
        if (host instanceof Fragment && ((Fragment) host).getArguments() != null) {
            m_conidExchange = ((Fragment) host).getArguments().getString("atws.activity.conidExchange");
        }
        super.loadWebApp(host, savedUrl);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new TypedRestWebAppUrlLogic(this, RestWebAppType.TRADING_VIEW) {
            @Override
            public Integer getConId() {
                return m_conidExchange == null ? null : Conid.getType(m_conidExchange);
            }

            @Override
            public StringBuilder composeURL(ssoserver.RestWebAppSsoParamsMgr.SsoParams ssoParams) {
                StringBuilder url = super.composeURL(ssoParams);
                SsoDefaults.appendParam(url, "exchange", m_conidExchange == null ? null : Conid.getSymbol(m_conidExchange));
                return url;
            }
        };
    }
}
