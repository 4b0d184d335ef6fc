/*
 * Binds the exit strategy screen to a LorreVikSubscription, built from the fragment's arguments
 * and keyed by order id and portfolio key. Edits go from each leg's checkbox and price field into
 * its ExitLeg, followed by syncAll. refresh goes the other way, writing prices, probabilities, the
 * message and the submit state into the views. All view lookups go through m_view, so refresh does
 * nothing until onViewCreatedGuarded has set it and a subscription exists.
 */
package atws.activity.orders;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import app.lorrevik.LorreVikSubscription;
import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.orders.ExitLeg;
import contract.Conid;
import contractdetails.ContractDetailsData;
import control.AppContext;
import control.Record;
import probability.PriceProbability;
import resources.StringResources;
import text.StringUtils;

/**
 * The exit strategy's legs: for each, whether it is on, its price and the probability that the
 * price reaches it; submit places them and cancel cancels them.
 */
public class LorreVikFragment extends BaseFragment<LorreVikSubscription> {
    private View m_view;

    @Override
    public LorreVikSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        Bundle extras = requireArguments();
        Record record = AppContext.instance().getRecord(new Conid(conidEx()));
        // A missing side extra reads as 'B'.
        return new LorreVikSubscription(orderId(), extras.getChar(OrderEditFragment.EXTRA_SIDE, 'B'), record, extras.getString(LorreVikActivity.EXTRA_PORTFOLIO_KEY));
    }

    @Override
    public BaseSubscription.SubscriptionContext createSubscriptionKey() {
        // Order 42 with portfolio key P gives atws.activity.orders.LorreVikActivity/42/P, so the
        // same order and key always give the same subscription key.
        return new BaseSubscription.SubscriptionContext(LorreVikActivity.subscriptionKey(orderId(), requireArguments().getString(LorreVikActivity.EXTRA_PORTFOLIO_KEY)));
    }

    private long orderId() {
        // A missing order id reads as 0, the value that means a position instead of an order.
        return requireArguments().getLong(OrderEditFragment.EXTRA_ORDER_ID, 0);
    }

    private String conidEx() {
        Object data = requireArguments().get("atws.contractdetails.data");
        // Contract details in the arguments win over the conidex string extra.
        return data instanceof ContractDetailsData ? ((ContractDetailsData) data).conid() : requireArguments().getString(OrderEditFragment.EXTRA_CONIDEX);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lorrevik, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        // Stored first, because bindLeg and refresh look up their views through it.
        m_view = view;
        LorreVikSubscription subscription = getOrCreateSubscription();
        bindLeg(subscription.getProfitTaker(), R.id.exit_strategy_profit_taker_active, R.id.exit_strategy_profit_taker_price);
        bindLeg(subscription.getStopLoss(), R.id.exit_strategy_stop_loss_active, R.id.exit_strategy_stop_loss_price);
        view.findViewById(R.id.exit_strategy_submit).setOnClickListener(v -> getSubscription().submitOrder());
        view.findViewById(R.id.exit_strategy_cancel).setOnClickListener(v -> getSubscription().cancelOrder());
        refresh();
    }

    private void bindLeg(ExitLeg leg, int activeId, int priceId) {
        CheckBox active = m_view.findViewById(activeId);
        // Checked before the listener is set, so the initial state does not call syncAll.
        active.setChecked(leg.isActive());
        active.setOnCheckedChangeListener((button, checked) -> {
            leg.setActive(checked);
            getSubscription().syncAll();
        });
        EditText price = m_view.findViewById(priceId);
        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String typed = s.toString();
                // A leg's null price counts as empty. When showLeg writes the leg's own price into
                // the field, the text already matches, so no setPrice or syncAll follows and
                // refresh does not feed back into sync.
                if (!StringUtils.areEqual(typed, StringUtils.notNull(leg.price()))) {
                    leg.setPrice(typed);
                    getSubscription().syncAll();
                }
            }
        });
    }

    /**
     * The record listener hears the contract's prices while the screen shows.
     */
    @Override
    public void onResumeGuarded() {
        getOrCreateSubscription().reloadOrderRules();
    }

    /**
     * Shows the legs' prices and probabilities, and the last message.
     */
    public void refresh() {
        LorreVikSubscription subscription = getSubscription();
        // Calls can arrive before the view exists or without a subscription, and then they do
        // nothing.
        if (m_view == null || subscription == null) {
            return;
        }
        ((TextView) m_view.findViewById(R.id.exit_strategy_symbol)).setText(subscription.getRecord().symbol());
        showLeg(subscription.getProfitTaker(), R.id.exit_strategy_profit_taker_price, R.id.exit_strategy_profit_taker_probability);
        showLeg(subscription.getStopLoss(), R.id.exit_strategy_stop_loss_price, R.id.exit_strategy_stop_loss_probability);
        ((TextView) m_view.findViewById(R.id.exit_strategy_message)).setText(StringUtils.notNull(subscription.lastMessage()));
        // Submit is usable only while the subscription has both rules.
        m_view.findViewById(R.id.exit_strategy_submit).setEnabled(subscription.hasBothRules());
    }

    private void showLeg(ExitLeg leg, int priceId, int probabilityId) {
        EditText price = m_view.findViewById(priceId);
        String shown = StringUtils.notNull(leg.price());
        // Text is replaced only when it differs, leaving the field and its cursor alone while the
        // user's input already matches.
        if (!shown.equals(price.getText().toString())) {
            price.setText(shown);
        }
        // No probability shows nothing; 0.637 shows as 64, rounded with %.0f in US format.
        PriceProbability probability = leg.probability();
        ((TextView) m_view.findViewById(probabilityId)).setText(probability == null ? ""
                : StringResources.getString(R.string.EXIT_STRATEGY_PROBABILITY, String.format(Locale.US, "%.0f", probability.probability() * 100)));
    }
}
