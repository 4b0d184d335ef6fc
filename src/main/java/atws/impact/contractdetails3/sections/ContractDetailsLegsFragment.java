/*
 * Lists the legs of a combo contract, one row each with its symbol and mark price. The section
 * subscribes to the combo's record for its legs. When the number of legs it has seen changes while
 * the section is resumed, it has ContractDetailsLegsSubscription resubscribe, so the legs
 * themselves start streaming. The section is gone for any security type other than a combo.
 */
package atws.impact.contractdetails3.sections;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.app.R;
import atws.shared.activity.base.BaseSubscription;

import contracts.SearchSections;

import control.Record;

import java.util.List;

import marketdata.MarketDataFields;
import marketdata.MarketDataFlags;

/**
 * A combo's legs, a row each with its symbol and mark price, live through
 * ContractDetailsLegsSubscription. Hidden for other contracts.
 */
public class ContractDetailsLegsFragment extends BaseMarketDataFragment<ContractDetailsLegsSubscription> {

    /**
     * The base class adds the security type and the underlying conid, so the hiding check and the
     * underlying lookup still get their fields.
     */
    private static final MarketDataFlags LEGS_FLAGS = new MarketDataFlags(MarketDataFields.COMBO_LEGS);

    /**
     * How many legs the subscription streams.
     */
    private int m_legsSubscribed;

    @Override
    public ContractDetailsLegsSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new ContractDetailsLegsSubscription(record(), key);
    }

    @Override
    public boolean isSectionHidden() {
        return secType() != SearchSections.COMBO;
    }

    @Override
    public MarketDataFlags mktDataFlags() {
        return LEGS_FLAGS;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.contract_details_3_legs;
    }

    /**
     * Example: the first update of a two-leg combo gives 2 against the initial 0, so the count
     * becomes 2 and the section resubscribes. Later updates with 2 legs do nothing. An update that
     * arrives while paused is skipped and retried on the next one.
     */
    @Override
    public void updateUiFromRecordImpl(Record record) {
        List<Record> legs = record.legs();
        ContractDetailsLegsSubscription subscription = getSubscription();
        // The legs come with the combo's record: the subscription streams them once they are known.
        if (legs.size() != m_legsSubscribed && subscription != null && isResumed()) {
            m_legsSubscribed = legs.size();
            subscription.resubscribe();
        }
        View view = getView();
        ViewGroup rows = view == null ? null : view.findViewById(R.id.legs_rows);
        if (rows == null) {
            return;
        }
        // The rows are rebuilt from scratch on each update, so a leg that disappears also loses
        // its row.
        rows.removeAllViews();
        for (Record leg : legs) {
            TextView row = new TextView(rows.getContext());
            // A leg without a symbol shows its conidExch. Otherwise it shows the symbol, a space,
            // and the mark price, or nothing after the space while no price has come.
            row.setText(leg.symbol() == null ? leg.conidExch() : leg.symbol() + " " + (leg.field("MARK_PRICE") == null ? "" : leg.field("MARK_PRICE")));
            rows.addView(row);
        }
    }

    @Override
    public String loggerName() {
        return "ContractDetailsLegsFragment";
    }
}
