package atws.impact.contractdetails3.sections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.activity.base.BaseFragment;
import atws.activity.base.EmptySubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseTwsPlatform;

import contract.Conid;

import contracts.SearchSections;

import control.AppContext;
import control.Record;
import control.RecordListener;

import mb.MarketDataFieldList;

import utils.NumberUtils;

/**
 * A market data section of the contract details: the record of the contract of the
 * "atws.activity.conidExchange" argument with the fields of mktDataFlags, live while it shows;
 * gone while the contract's type hides it.
 */
public abstract class BaseMarketDataFragment extends BaseFragment<EmptySubscription> implements RecordListener {

    private Record m_record;

    public abstract boolean isSectionHidden();

    public abstract marketdata.MarketDataFlags mktDataFlags();

    public abstract int getLayoutResId();

    public abstract void updateUiFromRecordImpl(Record record);

    @Override
    public EmptySubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new EmptySubscription(key);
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
    }

    @Override
    public MarketDataFieldList getFieldList() {
        MarketDataFieldList fields = new MarketDataFieldList(mktDataFlags());
        fields.add(marketdata.MarketDataFields.SEC_TYPE);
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
        boolean hidden = isSectionHidden();
        view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (!hidden) {
            updateUiFromRecordImpl(record());
        }
    }
}
