package control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import contract.Conid;

/**
 * A contract's market data record: its fields as the server sent them. A record of a contract
 * (AppContext.getRecord) streams while it has listeners: their fields come in one request, and
 * each update fills the record and tells them.
 */
public class Record implements RecordRow {
    private final String m_conidEx;
    private final Map<String, String> m_fields;
    private final CopyOnWriteArrayList<RecordListener> m_listeners = new CopyOnWriteArrayList<>();
    private String m_requestId;
    private java.util.Set<Integer> m_changedFields = java.util.Collections.emptySet();

    public Record(Map<String, String> fields) {
        this(null, fields);
    }

    Record(String conidEx, Map<String, String> fields) {
        m_conidEx = conidEx;
        m_fields = fields;
    }

    /**
     * @param deferRequest the caller sends the records' request itself (AppContext.requestRecords);
     *                     else the record's request is sent now.
     * @return true when the listener was newly added.
     */
    public boolean subscribe(RecordListener listener, boolean deferRequest) {
        boolean added = m_listeners.addIfAbsent(listener);
        if (added && !deferRequest) {
            AppContext.instance().requestRecords(java.util.Collections.singletonList(this));
        }
        return added;
    }

    /**
     * @return true when the listener was there and is removed.
     */
    public boolean unsubscribe(RecordListener listener, boolean deferRequest) {
        boolean removed = m_listeners.remove(listener);
        if (removed && !deferRequest) {
            AppContext.instance().requestRecords(java.util.Collections.singletonList(this));
        }
        return removed;
    }

    List<RecordListener> listeners() {
        return m_listeners;
    }

    String requestId() {
        return m_requestId;
    }

    void requestId(String requestId) {
        m_requestId = requestId;
    }

    /**
     * The fields of an update are kept, then the listeners hear of it.
     */
    void update(Map<String, String> fields) {
        java.util.Set<Integer> changed = new java.util.HashSet<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            Integer code = marketdata.MarketDataFields.code(field.getKey());
            if (code != null && !field.getValue().equals(m_fields.get(field.getKey()))) {
                changed.add(code);
            }
        }
        m_changedFields = changed;
        m_fields.putAll(fields);
        for (RecordListener listener : m_listeners) {
            listener.onRecordChanged(this);
        }
    }

    /**
     * The contract no longer trades, as its state field says.
     */
    public boolean isClosed() {
        return "closed".equals(field("CONTRACT_STATE"));
    }

    /**
     * The contract id with its exchange, "265598@SMART", as the record was made with.
     */
    public String conidExch() {
        return m_conidEx;
    }

    public String getConidExchange() {
        return conidExch();
    }

    /**
     * The contract id: the number of conidExch().
     */
    public String conid() {
        return Integer.toString(Conid.getType(m_conidEx));
    }

    public String exchange() {
        return field("EXCHANGE");
    }

    public String secType() {
        return field("SEC_TYPE");
    }

    public String symbol() {
        return field("SYMBOL");
    }

    public String getLastPrice() {
        return field("LAST_PRICE");
    }

    public String getLastSize() {
        return field("LAST_SIZE");
    }

    /**
     * Who holds the position when it is held outside the account; empty or null otherwise.
     */
    public String getExtPosHolder() {
        return field("EXT_POS_HOLDER");
    }

    public String getUnrealizedPnl() {
        return field("UNREALIZED_PNL");
    }

    /**
     * The change against the prior close, as the server formats it: signed or not; empty until it
     * comes.
     */
    public String getChange() {
        String change = field("CHANGE");
        return change == null ? "" : change;
    }

    /**
     * The contract's trading status code; empty while none came.
     */
    public String statusInfo() {
        return field("STATUS_INFO");
    }

    /**
     * How many decimals the contract's prices show.
     */
    public String priceRenderingHint() {
        return field("PRICE_DECIMALS");
    }

    /**
     * The volume traded today.
     */
    public String volume() {
        return field("VOLUME");
    }

    public String avgDailyVolume() {
        return field("AVG_DAILY_VOLUME");
    }

    public String impliedVolPercentile() {
        return field("IV_PERCENTILE");
    }

    public String marketCap() {
        return field("MARKET_CAP");
    }

    public String historicalVolatility() {
        return field("HISTORICAL_VOLATILITY");
    }

    public String high() {
        return field("HIGH");
    }

    public String low() {
        return field("LOW");
    }

    public String open() {
        return field("OPEN");
    }

    public String close() {
        return field("CLOSE");
    }

    public String high52Weeks() {
        return field("HIGH_52_WEEKS");
    }

    public String low52Weeks() {
        return field("LOW_52_WEEKS");
    }

    public String averageVolume() {
        return field("AVERAGE_VOLUME");
    }

    public String eps() {
        return field("EPS");
    }

    public String impliedVolatility() {
        return field("IMPLIED_VOLATILITY");
    }

    public String peRatio() {
        return field("PE_RATIO");
    }

    public String dividendYield() {
        return field("DIVIDEND_YIELD");
    }

    public String dividendAmount() {
        return field("DIVIDEND_AMOUNT");
    }

    public String askPrice() {
        return field("ASK");
    }

    public String bidPrice() {
        return field("BID");
    }

    /**
     * What the contract's details screen opens with: its conid, exchange and type.
     */
    public contractparams.ContractDetailsBuilder contractData() {
        contractparams.ContractDetailsBuilder data = new contractparams.ContractDetailsBuilder(conidExch());
        data.setExchange(exchange());
        data.setSecType(secType());
        return data;
    }

    /**
     * The account's position in a contract that takes closing orders only (state "closeOnly"): its
     * size, "0" with none held; null for a contract that trades freely.
     */
    public String getPosition() {
        if (!"closeOnly".equals(field("CONTRACT_STATE"))) {
            return null;
        }
        String position = field("POSITION");
        return position == null || position.isEmpty() ? "0" : position;
    }

    public String field(String name) {
        return m_fields.get(name);
    }

    /**
     * The records of a combo's legs, by the conids of its "conids" field.
     */
    public List<Record> legs() {
        List<Record> legs = new ArrayList<>();
        for (String conid : getConids()) {
            legs.add(AppContext.instance().getRecord(new contract.Conid(conid)));
        }
        return legs;
    }

    /**
     * The conids of the record's "conids" field, joined by commas there.
     */
    public List<String> getConids() {
        String conids = m_fields.get("conids");
        return conids == null || conids.isEmpty() ? new ArrayList<>() : Arrays.asList(conids.split(","));
    }

    @Override
    public String getSymbol() {
        return symbol();
    }

    /**
     * The symbol without what follows its first space ("AAPL" of "AAPL 240621C00190000").
     */
    public String getShortSymbol() {
        String symbol = symbol();
        return symbol == null ? null : symbol.split(" ")[0];
    }

    public String getContractDescription1() {
        return field("CONTRACT_DESCRIPTION");
    }

    /**
     * The charts of the contract's security type.
     */
    @Override
    public g8.ChartSpec getChartSpec() {
        return g8.ChartSpec.forSecType(secType());
    }

    /**
     * The periods (or bar sizes, for a key by bar size) a chart of the key may switch to.
     */
    public List<String> listTimeSeriesKeys(g8.ChartKey key) {
        g8.ChartSpec spec = getChartSpec();
        if (key.getBarSize() != null) {
            return spec.getTimePeriods(symbol());
        }
        return key.getType() == g8.ChartType.BAR ? spec.getBarSizes(symbol()) : spec.getSupportedBarSizes(symbol());
    }

    private RecordPortfolio m_portfolio;

    public String lastPrice() {
        return getLastPrice();
    }

    /**
     * Whether the server can tell the probabilities of prices of this contract: it computes them
     * from its prices, so once the record has one.
     */
    public Boolean estimatedPriceRangeAvailable() {
        String last = getLastPrice();
        return last != null && !last.isEmpty();
    }

    /**
     * The id of the market data request the record streams in.
     */
    public String serverId() {
        return m_requestId;
    }

    /**
     * The accounts' positions in the record's contract.
     */
    public synchronized RecordPortfolio portfolio() {
        if (m_portfolio == null) {
            m_portfolio = new RecordPortfolio(this);
        }
        return m_portfolio;
    }

    /**
     * The status of the order a record of an order carries; null for a contract's record.
     */
    @Override
    public String getStatus() {
        return field("STATUS");
    }

    @Override
    public String getRowId() {
        return m_conidEx;
    }

    /**
     * The key AppContext keeps the record under.
     */
    public String getId() {
        return m_conidEx;
    }

    public boolean addListener(RecordListener listener) {
        return subscribe(listener, false);
    }

    public boolean removeListener(RecordListener listener, boolean deferRequest) {
        return unsubscribe(listener, deferRequest);
    }

    /**
     * How the market data comes: "D" delayed, else live; null until the server says.
     */
    public String marketDataAvailability() {
        return field("MARKET_DATA_AVAILABILITY");
    }

    /**
     * @param deferRequest the caller asks for the record's stream itself (AppContext.subscribeRecord).
     * @return whether the listener is new, so that the record's stream must be asked for again.
     */
    public boolean addListener(RecordListener listener, boolean deferRequest) {
        return subscribe(listener, deferRequest);
    }

    @Override
    public java.util.Set<Integer> changedFields() {
        return m_changedFields;
    }

    // The account's position in the contract, as the record's request asks for it (RecordListener.fieldList)

    /**
     * The signed size of the account's position; null before it comes.
     */
    public String position() {
        return field("POSITION");
    }

    public boolean isLong() {
        String position = position();
        return position != null && !position.isEmpty() && !position.startsWith("-") && !position.matches("[0.,]+");
    }

    public String averagePrice() {
        return field("AVG_PRICE");
    }

    public String marketValue() {
        return field("MARKET_VALUE");
    }

    public String unrealizedPnl() {
        return field("UNREALIZED_PNL");
    }

    public String unrealizedPnlPercent() {
        return field("UNREALIZED_PNL_PERCENT");
    }

    public String realizedPnl() {
        return field("REALIZED_PNL");
    }

    public String realizedPnlPercent() {
        return field("REALIZED_PNL_PERCENT");
    }

    public String dailyPnl() {
        return field("DAILY_PNL");
    }

    public String dailyPnlPercent() {
        return field("DAILY_PNL_PERCENT");
    }

    public String totalReturnPercent() {
        return field("TOTAL_RETURN_PERCENT");
    }

    public String costBasis() {
        return field("COST_BASIS");
    }

    /**
     * The currency the P&L values are in.
     */
    public String pnlCurrency() {
        return field("CURRENCY");
    }

    /**
     * The change against the prior close.
     */
    public String netChange() {
        return getChange();
    }

    /**
     * The orders that close a side of the position: a JSON object of the combos' conids with
     * exchange, "CLSC" for the calls, "CLSP" for the puts; null for none.
     */
    public String comboConidEx() {
        return field("COMBO_CONIDEX");
    }

    /**
     * Whether the position has tax lots; null before the server tells.
     */
    public Boolean taxLotsFlag() {
        String flag = field("TAX_LOTS");
        return flag == null ? null : Boolean.valueOf(flag);
    }

    /**
     * The account that holds the position: the session's when the server names none.
     */
    public account.Account account() {
        String id = field("ACCOUNT");
        for (account.Account account : AppContext.instance().accounts()) {
            if (account.getAccountId().equals(id)) {
                return account;
            }
        }
        return AppContext.instance().currentAccount();
    }

    /**
     * A held position of a contract that trades may be closed.
     */
    public boolean canClose() {
        String position = position();
        return position != null && portfolio.PortfolioUtils.isNotZero(position) && !isClosed() && !control.RecordFieldsKt.halted(this);
    }

    /**
     * A contract that takes closing orders only names its button "Close position".
     */
    public boolean needsCloseLabel() {
        return "closeOnly".equals(field("CONTRACT_STATE"));
    }

    /**
     * A future with a delivery month may be delivered.
     */
    public boolean isDeliverable() {
        String month = field("DELIVERY_MONTH");
        return month != null && !month.isEmpty();
    }

    /**
     * The data is delayed when its exchange's data needs a permission the user lacks.
     */
    public boolean isDelayed() {
        return exchange() != null && ExchangeUtils.requiresPermissionCheck(exchange());
    }

    /**
     * The values are the last ones of a market that is closed.
     */
    public boolean hasFrozenData() {
        return "frozen".equals(marketDataAvailability());
    }

    /**
     * The note the position shows; null for none.
     */
    public String tooltipText() {
        return field("TOOLTIP");
    }

    /**
     * What the contract details were opened with, with the underlying's symbol.
     */
    public contractparams.ContractDetailsBuilder contractInfo() {
        contractparams.ContractDetailsBuilder info = contractData();
        info.setUnderlying(field("UNDERLYING"));
        return info;
    }

    /**
     * The account's position split among its partitions, as the position's fields ("p") carry them;
     * none where it is not split.
     */
    public portfolio.AllocationData partitionAllocationData() {
        return portfolio.PartitionAllocationDataAdapter.allocationData(field("PARTITIONS"));
    }
}
