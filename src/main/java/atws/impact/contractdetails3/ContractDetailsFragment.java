package atws.impact.contractdetails3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import atws.activity.base.BaseFragment;
import atws.activity.base.EmptySubscription;
import atws.app.R;
import atws.impact.contractdetails3.sections.ContractDetailsChartFragment;
import atws.impact.contractdetails3.sections.ContractDetailsLegsFragment;
import atws.impact.contractdetails3.sections.ContractDetailsUnderlyingFragment;
import atws.impact.contractdetails3.sections.MarketDataFragment;
import atws.impact.contractdetails3.sections.MarketOptDataFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseTwsPlatform;

import contract.Conid;
import contractdetails.ContractDetailsData;

import control.AppContext;
import control.Record;
import control.RecordListener;

import marketdata.MarketDataFields;

import mb.MarketDataFieldList;

/**
 * The contract details of the "atws.contractdetails.data" argument: its header with the symbol,
 * the company, the last price and the change, live while the page shows; its chart; the sections of the underlying,
 * the combo's legs and the market data below.
 */
public class ContractDetailsFragment extends BaseFragment<EmptySubscription> implements RecordListener {
    public static final String EXTRA_DATA = "atws.contractdetails.data";

    private Record m_record;

    @Override
    public EmptySubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new EmptySubscription(key);
    }

    public ContractDetailsData data() {
        return (ContractDetailsData) requireArguments().getSerializable(EXTRA_DATA);
    }

    public Record record() {
        if (m_record == null) {
            m_record = AppContext.instance().getRecord(new Conid(data().conid()));
        }
        return m_record;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contract_details_3, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        showHeader();
        if (savedInstanceState == null) {
            // The sections' own types tell which of them show.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.cd_chart, section(new ContractDetailsChartFragment()))
                    .add(R.id.cd_underlying, section(new ContractDetailsUnderlyingFragment()))
                    .add(R.id.cd_legs, section(new ContractDetailsLegsFragment()))
                    .add(R.id.cd_market_data, section(new MarketDataFragment()))
                    .add(R.id.cd_market_opt_data, section(new MarketOptDataFragment()))
                    .commitNow();
        }
    }

    private Fragment section(Fragment section) {
        Bundle args = new Bundle(requireArguments());
        args.putString("atws.activity.conidExchange", data().conid());
        section.setArguments(args);
        return section;
    }

    @Override
    public void onResumeGuarded() {
        record().subscribe(this, false);
    }

    @Override
    public void onPauseGuarded() {
        record().unsubscribe(this, false);
    }

    @Override
    public MarketDataFieldList getFieldList() {
        return new MarketDataFieldList(MarketDataFields.SYMBOL, MarketDataFields.COMPANY_NAME, MarketDataFields.LAST_PRICE, MarketDataFields.CHANGE);
    }

    @Override
    public void onRecordChanged(Record record) {
        BaseTwsPlatform.runOnUiThread(this::showHeader);
    }

    private void showHeader() {
        View view = getView();
        if (view == null) {
            return;
        }
        Record record = record();
        // The symbol the opener knew shows until the record's comes.
        String symbol = record.symbol() != null ? record.symbol() : data().symbol();
        ((TextView) view.findViewById(R.id.cd_symbol)).setText(symbol);
        ((TextView) view.findViewById(R.id.cd_company)).setText(record.field("COMPANY_NAME"));
        ((TextView) view.findViewById(R.id.cd_last)).setText(record.getLastPrice());
        ((TextView) view.findViewById(R.id.cd_change)).setText(record.getChange());
    }
}
