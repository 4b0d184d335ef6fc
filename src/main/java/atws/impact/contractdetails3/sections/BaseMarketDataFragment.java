package atws.impact.contractdetails3.sections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.activity.base.BaseFragment;
import atws.activity.base.EmptySubscription;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseTwsPlatform;

import contract.Conid;

import contracts.SearchSections;

import control.AppContext;
import control.Record;
import control.RecordListener;

import marketdata.MarketDataFields;
import marketdata.MarketDataFlags;

import mb.MarketDataFieldList;

import utils.NumberUtils;

/**
 * A market data section of the contract details: the record of the contract of the
 * "atws.activity.conidExchange" argument with the fields of mktDataFlags, and its underlying's
 * with those of underlyingMktDataFlags, live while it shows; gone while the contract's type hides
 * it.
 */
// A section's subscription may be a raw BaseStatefulSubscription, so the bound and the base are raw.
@SuppressWarnings("rawtypes")
public abstract class BaseMarketDataFragment<T extends BaseSubscription> extends BaseFragment implements RecordListener, UnderlyingRecordConsumer {

    private Record m_record;
    private Record m_underlying;

    /**
     * Hears of the underlying's record, for a section that shows it.
     */
    private final RecordListener m_underlyingListener = new RecordListener() {
        @Override
        public MarketDataFieldList getFieldList() {
            return underlyingMktDataFlags();
        }

        @Override
        public void onRecordChanged(Record record) {
            BaseTwsPlatform.runOnUiThread(BaseMarketDataFragment.this::updateUi);
        }
    };

    public abstract boolean isSectionHidden();

    /**
     * The contract's fields the section shows; null for a section that shows only the underlying.
     */
    public MarketDataFlags mktDataFlags() {
        return null;
    }

    /**
     * The underlying's section has no layout of its own choosing: it is this one.
     */
    public int getLayoutResId() {
        return R.layout.contract_details_3_underlying;
    }

    /**
     * The underlying's fields, for a section that shows it; null for the others.
     */
    public MarketDataFlags underlyingMktDataFlags() {
        return null;
    }

    @Override
    public void updateFromUnderlyingRecordUi(Record record) {
    }

    public abstract void updateUiFromRecordImpl(Record record);

    @Override
    @SuppressWarnings("unchecked")
    public T getSubscription() {
        return (T) super.getSubscription();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return (T) new EmptySubscription(key);
    }

    public Record record() {
        if (m_record == null) {
            m_record = AppContext.instance().getRecord(new Conid(requireArguments().getString("atws.activity.conidExchange")));
        }
        return m_record;
    }

    public SearchSections secType() {
        return SearchSections.fromSecType(record().secType());
    }

    /**
     * The price of the text; Double.MAX_VALUE when there is none.
     */
    public double parsePrice(String price) {
        Double value = price == null ? null : NumberUtils.parseDouble(price);
        return value != null ? value : Double.MAX_VALUE;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onResumeGuarded() {
        record().subscribe(this, false);
        updateUi();
    }

    @Override
    public void onPauseGuarded() {
        record().unsubscribe(this, false);
        if (m_underlying != null) {
            m_underlying.unsubscribe(m_underlyingListener, false);
            m_underlying = null;
        }
    }

    @Override
    public MarketDataFieldList getFieldList() {
        MarketDataFieldList fields = new MarketDataFieldList(mktDataFlags() != null ? mktDataFlags() : new MarketDataFieldList());
        fields.add(MarketDataFields.SEC_TYPE);
        fields.add(MarketDataFields.UNDERLYING_CONID);
        return fields;
    }

    @Override
    public void onRecordChanged(Record record) {
        BaseTwsPlatform.runOnUiThread(this::updateUi);
    }

    private void updateUi() {
        View view = getView();
        if (view == null) {
            return;
        }
        String underlyingConid = record().field("UNDERLYING_CONID");
        if (underlyingMktDataFlags() != null && m_underlying == null && underlyingConid != null && isResumed()) {
            m_underlying = AppContext.instance().getRecord(new Conid(underlyingConid));
            m_underlying.subscribe(m_underlyingListener, false);
        }
        // A section of the underlying shows once there is one.
        boolean hidden = isSectionHidden() || underlyingMktDataFlags() != null && m_underlying == null;
        view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (!hidden) {
            updateUiFromRecordImpl(record());
            if (m_underlying != null) {
                updateFromUnderlyingRecordUi(m_underlying);
            }
        }
    }
}
