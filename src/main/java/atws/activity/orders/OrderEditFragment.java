/*
 * Builds the order entry on top of an OrderEditSubscription, which holds the instrument's record,
 * the order rules, the preview and any edited order. The fragment itself keeps only view wiring
 * and a small OrderEditState (side, order id and hook flags). Taps on side, preview, submit,
 * cancel and exit strategy go to the subscription. The subscription calls back into checkButtons,
 * onOrderPreviewData, updateMainOrderFromOrderData and the child-order table methods, which redraw
 * the views. Rule-based choices are filled once, when the rules first arrive, and an edited
 * order's values are copied in after them. createOrderRequest reads the fields back into an
 * OrderPayload, throwing InvalidDataException with a user message when they don't validate.
 */
package atws.activity.orders;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import account.Account;
import account.FundsEnvelope;
import app.lorrevik.BondDescriptionField;
import app.lorrevik.OrderEditState;
import app.lorrevik.OrderEditSubscription;
import atws.activity.base.BaseFragment;
import atws.activity.contractdetails.ChildOrdersTable;
import atws.app.R;
import atws.impact.orders.OrderStatusBottomSheetDialogFragment;
import atws.impact.orders.posttrade.ImpactPostTradeExperienceActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.orders.AvailableFunds;
import atws.shared.activity.orders.OrderEntryDataHolder;
import atws.shared.activity.orders.OrderRequestData;
import atws.shared.activity.orders.OrderRequestState;
import contract.Conid;
import contractdetails.ContractDetailsData;
import control.AppContext;
import control.AppFeatures;
import control.OrderRules;
import control.Record;
import messages.InvalidDataException;
import orders.OrderData;
import orders.OrderPayload;
import orders.OrderTypeToken;
import orders.TimeInForceToken;
import preview.OrderPreviewResult;
import resources.StringResources;

/**
 * The order entry's page: the instrument with its quote, the side, quantity, order type, limit
 * price and time in force, the preview with its commission and margin impact, and submit; for an
 * order being edited also its status, cancel, its exit strategy and its child orders. After a
 * submit the order's status shows in a sheet. The app has no overnight trading, mid price,
 * fractions, presets or ads, so their hooks change nothing.
 */
public class OrderEditFragment extends BaseFragment<OrderEditSubscription> {
    /**
     * Extra keys shared with the callers that open this page, such as OrderEditActivity.openOrder;
     * the conid-exchange value carries the exchange after an '@'.
     */
    public static final String EXTRA_CONIDEX = "atws.activity.conidExchange";
    public static final String EXTRA_SIDE = "atws.act.contractdetails.orderSide";
    public static final String EXTRA_SIZE = "atws.act.contractdetails.orderSize";
    public static final String EXTRA_ORDER_ID = "atws.activity.orders.orderId";
    public static final String EXTRA_CLOSE_SIDE = "atws.act.contractdetails.orderCloseSide";

    /**
     * Parcelled under "atws.orders.state" on save, so a recreated fragment keeps a toggled side
     * instead of rereading the arguments.
     */
    private OrderEditState m_state = new OrderEditState();
    private OrderEntryDataHolder m_dataHolder;
    private OrderSummary m_summary;
    private BondDescriptionField m_bondDescription;
    /**
     * Set once the edited order's values were copied into the fields, so later server updates
     * don't overwrite what the user typed.
     */
    private boolean m_fieldsFilled;
    private boolean m_cashQuantityAdShown;
    private boolean m_sharesAdShown;
    /**
     * Id of the order whose status was last shown; repeated SUBMITTED updates of that same order
     * then open nothing more.
     */
    private String m_shownStatusOrderId;
    /**
     * Root view, null until onViewCreatedGuarded; the subscription's callbacks check it because
     * they can arrive before the views exist.
     */
    private View m_view;

    @Override
    public OrderEditSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        // The subscription starts on the record of the conid from the arguments, with the side
        // m_state holds at creation and LIMIT as the order type.
        Record record = AppContext.instance().getRecord(new Conid(conid()));
        return new OrderEditSubscription(key, this, record, m_state.side, false, false, null, OrderTypeToken.LIMIT, null, getClass().getSimpleName());
    }

    private String conid() {
        Bundle args = requireArguments();
        Object data = args.get("atws.contractdetails.data");
        // The ContractDetailsData parcel is preferred, else the conid-exchange extra is used; null
        // when neither is present.
        String conidEx = data instanceof ContractDetailsData ? ((ContractDetailsData) data).conid() : args.getString(EXTRA_CONIDEX);
        // Keeps the part before '@', e.g. "123@EX" gives "123"; a value without '@' is returned
        // whole.
        return conidEx == null ? null : conidEx.split("@")[0];
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // A saved state wins over the arguments, so nothing from the extras overwrites what the
        // user changed before recreation.
        OrderEditState saved = savedInstanceState == null ? null : savedInstanceState.getParcelable("atws.orders.state");
        if (saved != null) {
            m_state = saved;
        } else {
            Bundle args = requireArguments();
            // The side defaults to buy ('B'); an order id of 0 means a new order, any other value
            // an edit.
            m_state.side = args.getChar(EXTRA_SIDE, 'B');
            m_state.orderId = args.getLong(EXTRA_ORDER_ID, 0);
        }
        m_dataHolder = new OrderEntryDataHolder(AppContext.instance().currentAccount());
    }

    @Override
    public void onSaveInstanceGuarded(Bundle outState) {
        outState.putParcelable("atws.orders.state", m_state);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_edit, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        m_view = view;
        // Obtained before the summary is built so the summary can be handed to it at once.
        OrderEditSubscription subscription = getOrCreateSubscription();
        m_summary = new OrderSummary(view);
        subscription.setOrderSummary(m_summary);
        m_bondDescription = new BondDescriptionField(getActivity(), view.findViewById(R.id.order_bond_description_row), R.id.order_bond_description,
                R.id.order_bond_description_label, StringResources.getString(R.string.ORDER_BOND_DESCRIPTION), true);
        // A size extra pre-fills the quantity, e.g. 100.0 shows as "100"; zero or a missing extra
        // leaves the field empty.
        double size = requireArguments().getDouble(EXTRA_SIZE, 0);
        if (size > 0) {
            quantityView().setText(format(size));
        }
        // Only an edit, with a nonzero id, subscribes to the order's updates.
        if (m_state.orderId != 0) {
            subscription.refreshOrderSubscription(m_state.orderId, true);
        }
        view.findViewById(R.id.order_side).setOnClickListener(v -> {
            // Flips between 'B' and 'S' and tells the subscription; the button's label is set by
            // checkButtons.
            m_state.side = m_state.side == 'B' ? 'S' : 'B';
            getSubscription().applyOrderCode(m_state.side);
        });
        view.findViewById(R.id.order_preview).setOnClickListener(v -> {
            // Old order errors are cleared before a new preview is requested.
            getSubscription().clearOrderErrors();
            getSubscription().requestOrderPreview();
        });
        view.findViewById(R.id.order_submit).setOnClickListener(v -> {
            // Marks the subscription as submitting before the submit request goes out.
            getSubscription().setOrderSubmitting(true);
            getSubscription().submitOrder();
        });
        view.findViewById(R.id.order_cancel_order).setOnClickListener(v -> getSubscription().cancelOrder());
        view.findViewById(R.id.order_exit_strategy).setOnClickListener(v -> openExitStrategy());
        // Any edit of quantity or price drops a preview made for the former values;
        // onQuantityChanged does not read its argument, so null is passed.
        TextWatcher resetPreview = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onQuantityChanged(null);
            }
        };
        quantityView().addTextChangedListener(resetPreview);
        priceView().addTextChangedListener(resetPreview);
        typeView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Market orders take no price, so the price field hides for the MARKET code and
                // shows for any other type; the preview is dropped as the type changed.
                priceView().setVisibility(OrderTypeToken.MARKET.code().equals(parent.getSelectedItem()) ? View.GONE : View.VISIBLE);
                onQuantityChanged(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Both run now in case the record and rules already arrived; otherwise
        // updateSnapshotButton returns early and the rule choices wait for a later checkButtons.
        updateSnapshotButton();
        checkButtons();
    }

    /**
     * Each lookup goes through m_view, so these helpers must only run after onViewCreatedGuarded.
     */
    private EditText quantityView() {
        return m_view.findViewById(R.id.order_quantity);
    }

    private EditText priceView() {
        return m_view.findViewById(R.id.order_price);
    }

    private Spinner typeView() {
        return m_view.findViewById(R.id.order_type);
    }

    private Spinner tifView() {
        return m_view.findViewById(R.id.order_tif);
    }

    public OrderEntryDataHolder dataHolder() {
        return m_dataHolder;
    }

    public OrderEditState state() {
        return m_state;
    }

    public OrderSummary summary() {
        return m_summary;
    }

    /**
     * The views show the subscription's state: the account, the side, the rules' choices and which
     * buttons work.
     */
    public void checkButtons() {
        OrderEditSubscription subscription = getSubscription();
        // Subscription callbacks may come before the view exists or when no subscription is
        // attached; then nothing is drawn.
        if (m_view == null || subscription == null) {
            return;
        }
        // The data holder's account starts as the app's current account and follows the
        // subscription's account from here on.
        m_dataHolder.setAccount(subscription.getAccount());
        m_summary.onAccountChanged(subscription.getAccount());
        ((Button) m_view.findViewById(R.id.order_side)).setText(m_state.side == 'B' ? R.string.BUY : R.string.SELL);
        // A null type adapter marks the first pass with rules: choices, proposed price and
        // proposed quantity are set once, and later calls keep what the user picked.
        if (subscription.delegate.rules() != null && typeView().getAdapter() == null) {
            OrderRules rules = subscription.delegate.rules().getRules();
            setChoices(typeView(), rules.orderTypes(), rules.defaultOrderType());
            setChoices(tifView(), rules.timesInForce(), TimeInForceToken.DEFAULT.getCode());
            // The rules' price is only proposed into an empty field.
            if (priceView().getText().length() == 0 && rules.price() != null) {
                priceView().setText(rules.price());
            }
            // an order that closes a side proposes all of it: the account's holding of the combo
            if (requireArguments().getBoolean(EXTRA_CLOSE_SIDE) && quantityView().getText().length() == 0 && rules.position() != 0) {
                // Math.abs turns a short position into a positive quantity, e.g. a position of -50
                // proposes "50".
                quantityView().setText(format(Math.abs(rules.position())));
            }
            // Called here because the type choices now exist, which fillFromRequest needs.
            fillFromRequest();
        }
        // Preview works only when both the subscription and the local state allow it.
        m_view.findViewById(R.id.order_preview).setEnabled(subscription.delegate.isPreviewEnabled() && m_state.isPreviewEnabled());
        m_view.findViewById(R.id.order_submit).setEnabled(subscription.delegate.isSubmitEnabled());
        OrderData order = subscription.order();
        // Only the Submitted and PreSubmitted statuses count as working, so cancel and exit
        // strategy show only for an edited order in one of them.
        boolean working = order != null && ("Submitted".equals(order.field("STATUS")) || "PreSubmitted".equals(order.field("STATUS")));
        m_view.findViewById(R.id.order_cancel_order).setVisibility(m_state.orderId != 0 && working ? View.VISIBLE : View.GONE);
        m_view.findViewById(R.id.order_exit_strategy).setVisibility(m_state.orderId != 0 && working ? View.VISIBLE : View.GONE);
    }

    /**
     * The exit strategy of the edited working order: its profit taker and stop loss attach to it.
     */
    private void openExitStrategy() {
        // Its button shows only while order() is a working order, so the side is read from it.
        OrderEditSubscription subscription = getSubscription();
        startActivity(new Intent(requireContext(), LorreVikActivity.class)
                .putExtra(EXTRA_ORDER_ID, m_state.orderId)
                .putExtra(EXTRA_CONIDEX, subscription.getRecord().conidExch())
                .putExtra(EXTRA_SIDE, subscription.order().side().charValue())
                .putExtra(LorreVikActivity.EXTRA_PORTFOLIO_KEY, subscription.getAccountNumber()));
    }

    private void setChoices(Spinner spinner, List<String> choices, String selected) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, choices);
        spinner.setAdapter(adapter);
        // The default is preselected; a default not in the list gives indexOf -1, which Math.max
        // turns into the first choice. The false argument asks for no animation.
        spinner.setSelection(Math.max(0, choices.indexOf(selected)), false);
    }

    /**
     * The fields show the edited order's values, once both they and the rules came.
     */
    private void fillFromRequest() {
        // Called from checkButtons and updateMainOrderFromOrderData: it needs both the edited
        // order's request and the type choices, so whichever arrives last does the fill.
        OrderRequestData request = getSubscription().delegate.shownRequest();
        if (m_fieldsFilled || request == null || typeView().getAdapter() == null) {
            return;
        }
        // Set before the fields change, as setText fires the text watchers while this runs.
        m_fieldsFilled = true;
        quantityView().setText(request.quantity);
        priceView().setText(request.price);
        selectChoice(typeView(), request.orderType);
        selectChoice(tifView(), request.tif);
        // The fields now hold the order's own values, so any preview of earlier values goes.
        getSubscription().resetOrderPreview();
    }

    private static void selectChoice(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Selects the item equal to the value; with no match the selection stays as it was.
            if (spinner.getItemAtPosition(i).equals(value)) {
                spinner.setSelection(i, false);
            }
        }
    }

    /**
     * The order the fields hold. The quantity must be a positive multiple of the rules' size step;
     * a limit order needs a price.
     */
    public OrderPayload createOrderRequest(boolean useAsIs) throws InvalidDataException {
        OrderEditSubscription subscription = getSubscription();
        // Without rules yet, the size check is skipped.
        OrderRules rules = subscription.delegate.rules() == null ? null : subscription.delegate.rules().getRules();
        Double quantity = parse(quantityView().getText().toString());
        // parse gives null for both empty and non-numeric text, so both are reported as a missing
        // quantity.
        if (quantity == null) {
            throw new InvalidDataException(StringResources.getString(R.string.ORDER_ENTER_QUANTITY));
        }
        if (rules != null && !rules.isValidSize(quantity)) {
            // The message names the rules' size step, formatted like the fields, e.g. a step of
            // 1.0 reads "1".
            throw new InvalidDataException(StringResources.getString(R.string.ORDER_INVALID_QUANTITY, format(rules.sizeIncrement())));
        }
        Object type = typeView().getSelectedItem();
        // With no type selected yet (no rules), the order counts as a limit order.
        OrderTypeToken orderType = type == null ? OrderTypeToken.LIMIT : OrderTypeToken.fromCode(type.toString());
        Double price = parse(priceView().getText().toString());
        // Every type except MARKET needs a price; an empty or unreadable price field fails here.
        if (orderType != OrderTypeToken.MARKET && price == null) {
            throw new InvalidDataException(StringResources.getString(R.string.ORDER_ENTER_PRICE));
        }
        Object tif = tifView().getSelectedItem();
        // Only the "GTC" choice maps to GTC; any other choice, or none, gives DAY.
        return new OrderPayload(subscription.getAccountNumber(), subscription.getRecord().conid(), m_state.side, quantity, orderType, price,
                "GTC".equals(tif) ? TimeInForceToken.GTC : TimeInForceToken.DAY);
    }

    private static Double parse(String text) {
        try {
            // Trims before parsing, e.g. " 12.5 " gives 12.5; "" or "abc" gives null.
            return text.trim().isEmpty() ? null : Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String format(double value) {
        // Whole numbers print without a fraction, e.g. 100.0 gives "100", while 0.5 gives "0.5".
        return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
    }

    public void onOrderPreviewData(OrderPreviewResult.Data data) {
        // A fresh preview clears the old message before it is shown; checkButtons then updates
        // which buttons work.
        setMessageState(null);
        m_summary.showPreview(data);
        checkButtons();
    }

    public void collapseOrderPreview() {
        // Does nothing before the view and summary exist.
        if (m_summary != null) {
            m_summary.clear();
        }
    }

    public void setMessageState(String message) {
        // The message is kept in the data holder even without a view; a null message hides the
        // text.
        m_dataHolder.setMessage(message);
        if (m_view != null) {
            TextView text = m_view.findViewById(R.id.order_message);
            text.setText(message);
            text.setVisibility(message == null ? View.GONE : View.VISIBLE);
        }
    }

    public void clearFailedOrderState() {
        setMessageState(null);
    }

    /**
     * The instrument's name and quote, and its bond description.
     */
    public void updateSnapshotButton() {
        OrderEditSubscription subscription = getSubscription();
        Record record = subscription == null ? null : subscription.getRecord();
        // Returns until both the view and the record exist; the subscription calls it again as
        // data comes.
        if (m_view == null || record == null) {
            return;
        }
        ((TextView) m_view.findViewById(R.id.order_symbol)).setText(record.symbol());
        ((TextView) m_view.findViewById(R.id.order_last)).setText(record.getLastPrice());
        m_bondDescription.bind(record);
        m_bondDescription.updateRecord(record);
    }

    /**
     * The server reported the order: the entry shows the edited order's values, and a submitted
     * order's status shows in the sheet, in the second flavour on the post-trade screen. A status
     * that comes while the entry is not on a screen (closed, or not yet attached) stays in the
     * subscription.
     */
    public void updateMainOrderFromOrderData() {
        OrderEditSubscription subscription = getSubscription();
        if (m_view == null || subscription == null || getActivityIfSafe() == null) {
            return;
        }
        fillFromRequest();
        OrderData order = subscription.order();
        // The status is shown only in the SUBMITTED state and once per order id: a later update of
        // an order whose id equals m_shownStatusOrderId is skipped.
        if (order != null && subscription.getOrderRequestState() == OrderRequestState.SUBMITTED && !order.field("ORDER_ID").equals(m_shownStatusOrderId)) {
            m_shownStatusOrderId = order.field("ORDER_ID");
            Bundle args = new Bundle();
            // The sheet and the post-trade screen get the order id as a long, with the account and
            // the conid-exchange.
            args.putLong(EXTRA_ORDER_ID, Long.parseLong(order.field("ORDER_ID")));
            args.putString("atws.activity.account", subscription.getAccountNumber());
            args.putString(EXTRA_CONIDEX, subscription.getRecord().conidExch());
            if (AppFeatures.isImpact()) {
                startActivity(new Intent(getActivity(), ImpactPostTradeExperienceActivity.class).putExtras(args));
            } else {
                OrderStatusBottomSheetDialogFragment.newInstance(args).show(getParentFragmentManager());
            }
        }
        // Runs after the status check so cancel and exit strategy follow the order's new status.
        checkButtons();
    }

    public boolean hasChildOrders() {
        ChildOrdersTable table = adapter();
        // False with no subscription, no table, or a table without rows.
        return table != null && !table.rows().isEmpty();
    }

    public ChildOrdersTable adapter() {
        OrderEditSubscription subscription = getSubscription();
        return subscription == null ? null : subscription.getChildOrdersTable();
    }

    public void bindTable() {
        // Needs a subscription with a table; each table change redraws the rows, and the first
        // draw happens at once.
        adapter().setListener(this::showChildOrders);
        showChildOrders();
    }

    public void unbindTable() {
        adapter().setListener(null);
    }

    private void showChildOrders() {
        ChildOrdersTable table = adapter();
        if (m_view == null || table == null) {
            return;
        }
        LinearLayout rows = m_view.findViewById(R.id.order_child_orders);
        // The rows are rebuilt from scratch on each call: one TextView per child order, in the
        // table's order.
        rows.removeAllViews();
        for (OrderData row : table.rows()) {
            TextView text = new TextView(requireContext());
            text.setText(table.rowText(row));
            rows.addView(text);
        }
    }

    /**
     * A changed quantity or price: the preview of the former values goes.
     */
    public void onQuantityChanged(Double qty) {
        OrderEditSubscription subscription = getSubscription();
        // Acts only when a preview exists, so typing with no preview shown changes nothing.
        if (subscription != null && subscription.delegate.preview() != null) {
            subscription.resetOrderPreview();
            collapseOrderPreview();
            checkButtons();
        }
    }

    public void onAccountsListChanged() {
        checkButtons();
    }

    public void setFundsOnHold(String message, FundsEnvelope envelope) {
        setMessageState(message);
    }

    public void setBuyingPowerAvailableFunds(AvailableFunds availableFunds) {
    }

    public void setPricePanelVisibility(boolean visible) {
        if (m_view != null) {
            priceView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showManualOrderTimeWarningDialog(Account account) {
        // These hooks only set flags in m_state, so the flags travel with the saved state.
        m_state.setManualTimeWarningShown(true);
    }

    public void switchOvernightTrading(boolean enable) {
        m_state.setOvernightEnabled(enable);
    }

    public boolean allowOvernightTradingSwitch() {
        return false;
    }

    public void requestClarification() {
        m_state.setClarificationRequested(true);
    }

    public void cashQuantityAdShown(boolean shown) {
        // The ad flags live in plain fields, not in m_state, so they start over as false when the
        // fragment is recreated.
        m_cashQuantityAdShown = shown;
    }

    public boolean cashQuantityAdShown() {
        return m_cashQuantityAdShown;
    }

    public void sharesAdShown(boolean shown) {
        m_sharesAdShown = shown;
    }

    public boolean sharesAdShown() {
        return m_sharesAdShown;
    }

    public void openTradingSettingsOnDecisionMakerPage() {
    }

    public void openTradingSettingsActivity(boolean overnightTradingDisclaimer) {
    }

    public void showPresetInfo() {
    }

    public void invokeMidPriceHelpDialog() {
    }

    public void showMidPriceHelpDialog() {
    }

    public void showFractionalSharesHelpDialog() {
    }

    public void updateFractionsAd() {
    }

    public void syncPageConfigMenu() {
    }

    public void resetSliders() {
    }
}
