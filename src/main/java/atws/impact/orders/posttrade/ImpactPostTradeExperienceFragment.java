/*
 * Shows the submitted order's status from an ImpactPostTradeExperienceSubscription and reruns
 * showStatus whenever that subscription calls its listener. The subscription comes from the host
 * through m_provider when the host holds one; otherwise it is built from the fragment's arguments.
 * Done calls m_provider.onDismiss, so without a provider the button does nothing.
 */
package atws.impact.orders.posttrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import orders.OrderData;
import posttrade.ContextProvider;
import posttrade.ImpactPostTradeExperienceSubscription;
import resources.StringResources;

/**
 * The status of the order just submitted: side, size, instrument, type and price with its status,
 * and its fill; Done closes its host.
 */
public class ImpactPostTradeExperienceFragment extends BaseFragment<ImpactPostTradeExperienceSubscription> {
    /**
     * The link to the host; while it is null the fragment makes its own subscription and Done has
     * no effect.
     */
    public ContextProvider m_provider;

    public static ImpactPostTradeExperienceFragment newInstance() {
        return new ImpactPostTradeExperienceFragment();
    }

    /**
     * The host's subscription, where it holds one; else one of the order in the arguments.
     */
    @Override
    public ImpactPostTradeExperienceSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        BaseSubscription<?> hosts = m_provider == null ? null : m_provider.locateSubscription();
        // requireArguments throws if the fragment has no arguments, so a fragment that gets no
        // host subscription needs them.
        return hosts instanceof ImpactPostTradeExperienceSubscription ? (ImpactPostTradeExperienceSubscription) hosts
                : new ImpactPostTradeExperienceSubscription(key, requireArguments());
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.impact_post_trade_experience, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.post_trade_done).setOnClickListener(v -> {
            if (m_provider != null) {
                m_provider.onDismiss();
            }
        });
        // The listener is registered before the first showStatus call, so every later update
        // redraws the text.
        getOrCreateSubscription().setListener(this::showStatus);
        showStatus();
    }

    private void showStatus() {
        View view = getView();
        ImpactPostTradeExperienceSubscription subscription = getSubscription();
        if (view == null || subscription == null) {
            return;
        }
        TextView status = view.findViewById(R.id.post_trade_status);
        TextView fill = view.findViewById(R.id.post_trade_fill);
        OrderData order = subscription.order();
        // With no order, the error text replaces the status and the fill line keeps its previous
        // text.
        if (order == null) {
            status.setText(subscription.error());
            return;
        }
        status.setText(StringResources.getString(R.string.ORDER_STATUS_TEXT, order.field("SIDE_NAME"), order.getTotalSize(), order.symbol(),
                order.field("ORDER_TYPE"), order.field("PRICE"), order.field("STATUS")));
        // The fill line shows only when STATUS equals "Filled" exactly; any other status clears
        // it.
        fill.setText("Filled".equals(order.field("STATUS")) ? StringResources.getString(R.string.ORDER_FILLED_TEXT, order.getFilledSize(), order.getLastFillPrice()) : "");
    }
}
