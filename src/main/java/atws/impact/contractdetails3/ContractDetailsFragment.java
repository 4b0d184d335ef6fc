package atws.impact.contractdetails3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import atws.activity.base.BaseFragment;
import atws.activity.contractdetails.ContractDetailsUtil;
import atws.app.R;
import atws.impact.contractdetails3.sections.BaseContractDetailsOrdersFragment;
import atws.impact.contractdetails3.sections.ContractDetailsChartFragment;
import atws.impact.contractdetails3.sections.ContractDetailsLegsFragment;
import atws.impact.contractdetails3.sections.ContractDetailsPositionFragment;
import atws.impact.contractdetails3.sections.ContractDetailsUnderlyingFragment;
import atws.impact.contractdetails3.sections.MarketDataFragment;
import atws.impact.contractdetails3.sections.MarketOptDataFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ChartSubscription;
import atws.shared.chart.ChartPaintCallback;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.util.AccountUtil;

import contract.Conid;
import contractdetails.ContractDetailsData;
import contracts.SearchSections;

import control.AccountFeatures;
import control.AppContext;
import control.Record;

import impactui.ButtonsPanelHost;

import marketdata.MarketDataFields;

import mb.MarketDataFieldList;

import permissions.OptionsPermissionsRequester;

import portfolio.PortfolioUtils;

import positioncache.PositionCache;

import records.RecordListenable;

import resources.StringResources;

import v3.ImpactButtonsPanelAdapter;
import v3.ImpactContractDetailsSubscription;

/**
 * The contract details of the "atws.contractdetails.data" argument: its header with the symbol,
 * the company, the last price and the change, the trading buttons and the chart, live through
 * ImpactContractDetailsSubscription while the page shows; the sections of the account's position,
 * the contract's orders,
 * the chart's view, the underlying, the combo's legs and the market data below.
 */
public class ContractDetailsFragment extends BaseFragment<ImpactContractDetailsSubscription> implements ButtonsPanelHost, ChartSubscription.ChartPaintProvider {
    public static final String EXTRA_DATA = "atws.contractdetails.data";

    private Record m_record;
    private ImpactButtonsPanelAdapter m_buttonsPanel;

    /**
     * The contract's record: the header and the buttons.
     */
    private final RecordListenable m_recordListenable = new RecordListenable() {
        @Override
        public void onRecordChanged(Record record) {
            BaseTwsPlatform.runOnUiThread(ContractDetailsFragment.this::onContractChanged);
        }

        @Override
        public MarketDataFieldList getFieldList() {
            return new MarketDataFieldList(MarketDataFields.SYMBOL, MarketDataFields.COMPANY_NAME, MarketDataFields.LAST_PRICE, MarketDataFields.CHANGE,
                    MarketDataFields.SEC_TYPE, MarketDataFields.CONTRACT_STATE, MarketDataFields.POSITION, MarketDataFields.UNDERLYING_CONID);
        }
    };

    /**
     * The underlying's record, whose options the options button opens.
     */
    private final RecordListenable m_underlyingListenable = new RecordListenable() {
        @Override
        public void onRecordChanged(Record record) {
            BaseTwsPlatform.runOnUiThread(ContractDetailsFragment.this::updateButtons);
        }

        @Override
        public MarketDataFieldList getFieldList() {
            return new MarketDataFieldList(MarketDataFields.SYMBOL, MarketDataFields.SEC_TYPE);
        }
    };

    @Override
    public ImpactContractDetailsSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new ImpactContractDetailsSubscription(key, record());
    }

    public ContractDetailsData data() {
        return (ContractDetailsData) requireArguments().getSerializable(EXTRA_DATA);
    }

    @Override
    public Record record() {
        if (m_record == null) {
            m_record = AppContext.instance().getRecord(new Conid(data().conid()));
        }
        return m_record;
    }

    public RecordListenable getRecordListenable() {
        return m_recordListenable;
    }

    public RecordListenable getUnderLyingRecordListenable() {
        return m_underlyingListenable;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contract_details_3, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        showHeader();
        // the position section tells the header the position and its daily P&L
        ContractDetailsPositionFragment.HeaderViewModel position = new ViewModelProvider(this).get(ContractDetailsPositionFragment.HeaderViewModel.class);
        TextView positionView = view.findViewById(R.id.cd_header_position);
        TextView dailyPnlView = view.findViewById(R.id.cd_header_daily_pnl);
        position.positionInfo().observe(getViewLifecycleOwner(), info -> positionView.setText(info == null || !PortfolioUtils.isNotZero(info.getPosition()) ? ""
                : StringResources.getString(R.string.POSITION) + " " + info.getPosition()));
        position.pnlInfo().observe(getViewLifecycleOwner(), info -> dailyPnlView.setText(info == null || info.getDailyPnl() == null ? ""
                : StringResources.getString(R.string.DAILY_PNL) + " " + info.getDailyPnl()));
        m_buttonsPanel = new ImpactButtonsPanelAdapter(this);
        m_buttonsPanel.init(view.findViewById(R.id.cd_buttons_panel));
        if (savedInstanceState == null) {
            // The sections' own types tell which of them show.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.cd_position, section(new ContractDetailsPositionFragment()))
                    .add(R.id.cd_orders, section(new BaseContractDetailsOrdersFragment()))
                    .add(R.id.cd_chart, section(new ContractDetailsChartFragment()))
                    .add(R.id.cd_underlying, section(new ContractDetailsUnderlyingFragment()))
                    .add(R.id.cd_legs, section(new ContractDetailsLegsFragment()))
                    .add(R.id.cd_market_data, section(new MarketDataFragment()))
                    .add(R.id.cd_market_opt_data, section(new MarketOptDataFragment()))
                    .commitNow();
            // the contract goes among the recently viewed, which the trade launchpad's sheet lists
            try (PositionCache cache = new PositionCache(requireContext())) {
                cache.savePosition(data().conid());
            }
        }
    }

    private Fragment section(Fragment section) {
        Bundle args = new Bundle(requireArguments());
        args.putString("atws.activity.conidExchange", data().conid());
        section.setArguments(args);
        return section;
    }

    /**
     * The chart paints on the chart section's view.
     */
    @Override
    public ChartPaintCallback getChartPaintCallback() {
        View view = getView();
        return view == null ? null : view.findViewById(R.id.cd_chart_view);
    }

    @Override
    public void onDestroyViewGuarded() {
        m_buttonsPanel = null;
    }

    /**
     * The header shows the record; an underlying that became known is bound for the buttons.
     */
    private void onContractChanged() {
        showHeader();
        String underlyingConid = record().field("UNDERLYING_CONID");
        ImpactContractDetailsSubscription subscription = getSubscription();
        if (underlyingConid != null && !underlyingConid.isEmpty() && subscription != null && subscription.getRecord() == null) {
            Record underlying = AppContext.instance().getRecord(new Conid(underlyingConid));
            subscription.bindRecord(underlying, m_underlyingListenable, false);
            AppContext.instance().updateSubscription(underlying);
        }
        updateButtons();
    }

    private void updateButtons() {
        if (m_buttonsPanel != null && getView() != null) {
            m_buttonsPanel.updateButtons();
        }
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

    /**
     * The underlying bound for the options button; null for a contract without one.
     */
    @Override
    public Record optionsRecord() {
        ImpactContractDetailsSubscription subscription = getSubscription();
        return subscription == null ? null : subscription.getRecord();
    }

    /**
     * The account may trade: its features name trading, and the user is a client.
     */
    @Override
    public boolean canTrade() {
        AccountFeatures features = AppContext.instance().getAccountFeatures();
        return features != null && features.has("trading") && !AccountUtil.isNonClient();
    }

    /**
     * A swap trades one stock or fund for another.
     */
    @Override
    public boolean isSwapAvailable() {
        SearchSections section = SearchSections.fromSecType(record().secType());
        return section == SearchSections.STOCK || section == SearchSections.ETF;
    }

    /**
     * A swap is priced at the contract's last price, so it waits for one.
     */
    @Override
    public boolean isSwapEnabled() {
        return ContractDetailsUtil.isTradable(record()) && record().getLastPrice() != null;
    }

    @Override
    public OptionsPermissionsRequester optionsPermissionsRequester() {
        return getOrCreateSubscription();
    }
}
