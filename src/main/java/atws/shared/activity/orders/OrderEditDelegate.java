/*
 * Drives one order entry screen against the server. requestRules, requestPreview, submit, cancel
 * and subscribeStatus send keyed string maps or payloads, and each answer is moved to the UI
 * thread before it touches state. m_state goes from IDLE to PREVIEWING to PREVIEWED, then to
 * SUBMITTING and SUBMITTED, with FAILED on an error; isSubmitEnabled consults it through
 * canSubmit. Rules answers go to the subscription callbacks, while m_rules is set only by
 * applyRulesJson; previews and quote ticks go to the provider. subscribeOrder and unsubscribeOrder
 * come in pairs, and between them the quote and the edited order's status stream.
 */
package atws.shared.activity.orders;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import account.Account;
import atws.activity.base.ActivityDelegate;
import atws.shared.app.BaseTwsPlatform;
import control.AppContext;
import control.OrderEntryTelemetryManager;
import control.Record;
import control.RecordListener;
import marketdata.MarketDataFields;
import mb.MarketDataFieldList;
import orders.OrderData;
import orders.OrderPayload;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import preview.OrderPreviewResult;
import search.SearchSections;

/**
 * The work of an order screen: it asks the server for the instrument's order rules, streams the
 * instrument's quote, previews, places, modifies and cancels the order, and streams the status of
 * the order being edited. Its answers go to the provider (the screen) and the callbacks (the
 * subscription), on the UI thread.
 */
public class OrderEditDelegate {
    /**
     * Gives the callbacks and the subscription that each server answer is reported to; it is fixed
     * for the delegate's life.
     */
    private final OrderEntryParams<?> m_params;
    /**
     * May be null and is replaced by attachProvider, so every call into it is null-checked.
     */
    private OrderProviderBase<?> m_provider;
    private ActivityDelegate<?> m_fragment;
    private Record m_record;
    private char m_code;
    private Account m_account;
    private OrderRulesResponse m_rules;
    private OrderPreviewResult.Data m_preview;
    /**
     * Starts IDLE. Only the preview, submit, cancel, clear and error paths move it.
     */
    private OrderRequestState m_state = OrderRequestState.IDLE;
    private OrderRequestData m_request;
    /**
     * The values last applied to the entry; the first status of an edited order sets it.
     */
    private OrderRequestData m_shownRequest;
    private Long m_orderId;
    /**
     * The id that sendRequest returned for the live status stream. It is kept so the stream can be
     * cancelled before a new one starts or when the screen hides.
     */
    private String m_statusRequestId;
    /**
     * The last status map handled. Null means none has come yet, which makes the next status fill
     * the entry.
     */
    private Map<String, String> m_lastStatus;
    private boolean m_submitEnabled = true;
    private boolean m_previewEnabled = true;
    private boolean m_submitting;
    /**
     * True between subscribeOrder and unsubscribeOrder; refreshOrder starts the status stream only
     * while it holds.
     */
    private boolean m_subscribed;
    private SearchSections m_sections;
    private OrderEntryTelemetryManager.TouchedBy m_touchedBy;
    /**
     * Each quote update is reported to the provider as a LAST_PRICE change, whichever field moved,
     * and on the UI thread.
     */
    private RecordListener m_recordListener = new RecordListener() {
        @Override
        public void onRecordUpdate(Record record) {
            BaseTwsPlatform.runOnUiThread(() -> {
                if (m_provider != null) {
                    m_provider.onRecordFieldChanged(record, "LAST_PRICE");
                }
            });
        }

        @Override
        public MarketDataFieldList getFieldList() {
            return new MarketDataFieldList(MarketDataFields.SYMBOL, MarketDataFields.LAST_PRICE, MarketDataFields.SEC_TYPE,
                    MarketDataFields.COMPANY_NAME, MarketDataFields.CONTRACT_DESCRIPTION);
        }
    };

    /**
     * The account starts as the session's current one; the record and the side code come from the
     * params.
     */
    public OrderEditDelegate(OrderEntryParams<?> params, OrderProviderBase<?> provider) {
        m_params = params;
        m_provider = provider;
        m_record = params.record;
        m_code = params.code;
        m_account = AppContext.instance().currentAccount();
    }

    public OrderProviderBase<?> provider() {
        return m_provider;
    }

    public void attachProvider(OrderProviderBase<?> provider) {
        m_provider = provider;
    }

    public void attachFragment(ActivityDelegate<?> fragment) {
        m_fragment = fragment;
    }

    /**
     * Drops the fragment only when it belongs to the activity going away, so a fragment attached
     * later for a newer activity survives.
     */
    public void detachActivity(Activity activity) {
        if (m_fragment != null && m_fragment.getActivity() == activity) {
            m_fragment = null;
        }
    }

    public Record getRecord() {
        return m_record;
    }

    public char code() {
        return m_code;
    }

    public void setCode(char code) {
        m_code = code;
    }

    /**
     * The side changed: the preview goes and the rules come again.
     */
    public void applyCode() {
        // The old preview is cleared before new rules are asked for, and then the buttons are
        // checked again.
        resetOrderPreview();
        requestRules(OrderRulesType.INITIAL);
        refreshState();
    }

    public Account getAccount() {
        return m_account;
    }

    public String getAccountNumber() {
        return m_account == null ? null : m_account.getAccountId();
    }

    /**
     * The order is for the account now: its preview goes and the rules come for it.
     */
    public void onAccountChanged(Account account) {
        // m_rules is cleared, so isPreviewEnabled stays false until the new account's rules are
        // applied.
        m_account = account;
        resetOrderPreview();
        m_rules = null;
        requestRules(OrderRulesType.INITIAL);
    }

    public OrderRulesResponse rules() {
        return m_rules;
    }

    public OrderPreviewResult.Data preview() {
        return m_preview;
    }

    public OrderRequestState getRequestState() {
        return m_state;
    }

    public Long orderId() {
        return m_orderId;
    }

    public OrderRequestData shownRequest() {
        return m_shownRequest;
    }

    public boolean isSubmitEnabled() {
        // Submit needs the enabled flag, no submit in flight, and a state whose canSubmit allows
        // it.
        return m_submitEnabled && !m_submitting && m_state.canSubmit();
    }

    public boolean isPreviewEnabled() {
        // A preview also waits for rules to be present.
        return m_previewEnabled && !m_submitting && m_rules != null;
    }

    public void setSubmitEnabled(boolean enable) {
        m_submitEnabled = enable;
        refreshState();
    }

    public void setPreviewEnabled(boolean enable) {
        m_previewEnabled = enable;
        refreshState();
    }

    public void setSubmitting(boolean submitting) {
        m_submitting = submitting;
        refreshState();
    }

    /**
     * Each change of state or flags ends here, so the provider can enable or disable its buttons.
     */
    public void refreshState() {
        if (m_provider != null) {
            m_provider.checkButtons();
        }
    }

    public RecordListener getRecordListener() {
        return m_recordListener;
    }

    public void setRecordListener(RecordListener listener) {
        m_recordListener = listener;
    }

    /**
     * The screen shows: the quote streams, the rules are asked for once, and the edited order's
     * status streams.
     */
    public void subscribeOrder() {
        // Set first, so a refreshOrder that arrives later knows to stream the status.
        m_subscribed = true;
        if (m_record != null) {
            m_record.subscribe(m_recordListener, false);
        }
        // Rules are asked for only when none are held, so showing the screen again reuses the ones
        // already received.
        if (m_rules == null) {
            requestRules(OrderRulesType.INITIAL);
        }
        if (m_orderId != null) {
            subscribeStatus();
        }
    }

    public void unsubscribeOrder() {
        m_subscribed = false;
        if (m_record != null) {
            m_record.unsubscribe(m_recordListener, false);
        }
        // Cancelling the stream and forgetting its id means the next subscribeStatus starts with
        // no stream to cancel.
        if (m_statusRequestId != null) {
            AppContext.instance().cancelRequest(m_statusRequestId);
            m_statusRequestId = null;
        }
    }

    /**
     * Asks for the rules of the record on the side for the account.
     */
    public void applyRules(Record record, char code, OrderRulesType type) {
        m_record = record;
        m_code = code;
        requestRules(type);
    }

    private void requestRules(OrderRulesType type) {
        // Without a record or an account nothing is sent and no answer comes, so m_rules stays as
        // it is.
        if (m_record == null || m_account == null) {
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "orderRules");
        request.put("account", m_account.getAccountId());
        request.put("conid", m_record.conid());
        request.put("side", String.valueOf(m_code));
        request.put("rulesType", type.name());
        // An answer that carries orderTypes holds rules. Any other answer is treated as a message,
        // and its text is shown.
        AppContext.instance().sendRequest(request, response -> {
            Map<String, String> data = response.data();
            BaseTwsPlatform.runOnUiThread(() -> {
                if (data.containsKey("orderTypes")) {
                    m_params.callbacks.onRulesReceived(type, new JSONObject(data));
                } else {
                    m_params.callbacks.setMessageState(data.get("text"));
                }
            });
        });
    }

    public void applyRulesJson(OrderRulesType type, JSONObject rules) {
        m_rules = new OrderRulesResponse(type, rules);
        refreshState();
    }

    /**
     * Asks the server what the order costs and does to the account's margin.
     */
    public void requestPreview(OrderPayload order) {
        if (order == null) {
            return;
        }
        // PREVIEWING is set before sending, so the provider can disable the buttons while the
        // request is out.
        m_state = OrderRequestState.PREVIEWING;
        refreshState();
        AppContext.instance().sendRequest(order.toRequest("orderPreview"), response -> {
            OrderPreviewResult.Data data = new OrderPreviewResult.Data(response.data());
            BaseTwsPlatform.runOnUiThread(() -> {
                // An error sets FAILED and shows its text. Success keeps the data, which
                // hasChanges reads, and hands it to the provider.
                if (data.error() != null) {
                    m_state = OrderRequestState.FAILED;
                    m_params.callbacks.setMessageState(data.error());
                    refreshState();
                } else {
                    m_state = OrderRequestState.PREVIEWED;
                    m_preview = data;
                    if (m_provider != null) {
                        m_provider.onOrderPreviewData(data);
                    }
                    refreshState();
                }
            });
        });
    }

    /**
     * Places the previewed order, or modifies the edited one; the subscription hears its status.
     */
    public void submit(OrderPayload order) {
        // A null order, or a state that cannot submit, ends the submit at once and clears the
        // submitting flag through setSubmitting, which also rechecks the buttons.
        if (order == null || !m_state.canSubmit()) {
            setSubmitting(false);
            return;
        }
        // When an order is being edited, its id goes into the payload, so the payload names that
        // order.
        if (m_orderId != null) {
            order.orderId(m_orderId);
        }
        m_state = OrderRequestState.SUBMITTING;
        OrderSubmitHelper.submit(order, statusListener(OrderRequestState.SUBMITTED));
    }

    /**
     * Cancels the edited order.
     */
    public void cancel() {
        // Without an edited order, cancel does nothing and the state stays.
        if (m_orderId != null) {
            m_state = OrderRequestState.SUBMITTING;
            OrderSubmitHelper.cancel(getAccountNumber(), m_orderId, statusListener(OrderRequestState.SUBMITTED));
        }
    }

    /**
     * Submit and cancel share this listener. A status sets the given state, clears the submitting
     * flag and passes the order to the subscription; a failure sets FAILED and shows the message.
     */
    private OrderSubmitHelper.Listener statusListener(OrderRequestState done) {
        return new OrderSubmitHelper.Listener() {
            @Override
            public void onOrderStatus(OrderData order) {
                m_state = done;
                m_submitting = false;
                m_params.subscription.onOrderUpdated(order);
            }

            @Override
            public void onOrderFailed(String message) {
                m_state = OrderRequestState.FAILED;
                m_submitting = false;
                m_params.callbacks.setMessageState(message);
                refreshState();
            }
        };
    }

    /**
     * The order of the id is edited: its status streams while the screen shows.
     */
    public void refreshOrder(Long orderId, boolean resetTriggeredBy) {
        m_orderId = orderId;
        // With resetTriggeredBy the touch record starts over, so markTouchedBy takes the next
        // touch.
        if (resetTriggeredBy) {
            m_touchedBy = null;
        }
        if (m_subscribed) {
            subscribeStatus();
        }
    }

    public void refreshFor(Long serverId, Long field, boolean showData) {
        // Acts only when data is shown and the server id is known; the touch record is kept.
        if (showData && serverId != null) {
            refreshOrder(serverId, false);
        }
    }

    private void subscribeStatus() {
        // A running status stream is cancelled first, so only the newest one stays tracked in
        // m_statusRequestId.
        if (m_statusRequestId != null) {
            AppContext.instance().cancelRequest(m_statusRequestId);
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "orderStatus");
        request.put("account", getAccountNumber());
        request.put("orderId", String.valueOf(m_orderId));
        m_statusRequestId = AppContext.instance().sendRequest(request, response -> {
            // The map is copied and its id and stream keys are dropped. Two answers that differ
            // only in those keys then compare equal in onStatus, and the repeat is skipped.
            Map<String, String> data = new LinkedHashMap<>(response.data());
            data.remove("id");
            data.remove("stream");
            BaseTwsPlatform.runOnUiThread(() -> onStatus(data));
        });
    }

    /**
     * A changed status of the edited order: the first fills the entry's fields.
     */
    private void onStatus(Map<String, String> data) {
        // An answer without ORDER_ID is treated as a message for the user rather than a status.
        if (!data.containsKey("ORDER_ID")) {
            m_params.callbacks.setMessageState(data.get("text"));
        } else if (!data.equals(m_lastStatus)) {
            OrderData order = new OrderData(data);
            // Only the first status fills the entry, without resetting the preview; later ones
            // reach only the subscription.
            if (m_lastStatus == null) {
                applyRequest(OrderRequestData.of(order), false);
            }
            m_lastStatus = data;
            m_params.subscription.onOrderUpdated(order);
        }
    }

    public void setRequest(OrderRequestData request) {
        m_request = request;
    }

    /**
     * The entry shows the values; with reset the preview of other values goes.
     */
    public void applyRequest(OrderRequestData request, boolean reset) {
        // After the shown request is replaced, the provider reloads its main order from the data
        // holder.
        m_shownRequest = request;
        if (reset) {
            resetOrderPreview();
        }
        if (m_provider != null) {
            m_provider.updateMainOrderFromOrderData();
        }
    }

    public boolean hasChanges() {
        // Changes are pending when a request was set, or when a preview exists and the order was
        // not submitted. For example, PREVIEWED with a preview counts, while SUBMITTED with the
        // same preview does not.
        return m_request != null || (m_preview != null && m_state != OrderRequestState.SUBMITTED);
    }

    public void clearPreview() {
        m_preview = null;
        // Only PREVIEWED falls back to IDLE. FAILED or SUBMITTED stays, so clearing a preview does
        // not hide an error or an outcome.
        if (m_state == OrderRequestState.PREVIEWED) {
            m_state = OrderRequestState.IDLE;
        }
    }

    public void resetOrderPreview() {
        clearPreview();
        if (m_provider != null) {
            m_provider.collapseOrderPreview();
        }
        refreshState();
    }

    /**
     * After the server reported the order, the entry starts over.
     */
    public void clear() {
        // Unlike clearPreview, this returns to IDLE from any state and drops the set request as
        // well. It notifies neither the provider nor the buttons; resetOrder adds both.
        m_preview = null;
        m_request = null;
        m_submitting = false;
        m_state = OrderRequestState.IDLE;
    }

    public void resetOrder() {
        clear();
        if (m_provider != null) {
            m_provider.resetDataHolder();
        }
        refreshState();
    }

    public void resetEntry() {
        if (m_provider != null) {
            m_provider.resetSliders();
        }
    }

    public void resetEntryFields() {
        // Drops the request and resets the provider's held data and sliders, but keeps the preview
        // and the state.
        m_request = null;
        if (m_provider != null) {
            m_provider.resetDataHolder();
            m_provider.resetSliders();
        }
    }

    public void clearErrors() {
        // Only FAILED returns to IDLE. The message is cleared through the callbacks even when
        // there is no provider.
        if (m_state == OrderRequestState.FAILED) {
            m_state = OrderRequestState.IDLE;
        }
        if (m_provider != null) {
            m_provider.clearFailedOrderState();
        }
        m_params.callbacks.setMessageState(null);
    }

    /**
     * A range of the record's field changed: the screen shows the quote again.
     */
    public void refreshRange(Long fieldId, Long freq) {
        if (m_provider != null) {
            m_provider.updateSnapshotButton();
        }
    }

    public void setTouchedBy(OrderEntryTelemetryManager.TouchedBy touchedBy) {
        m_touchedBy = touchedBy;
    }

    /**
     * Notes the first that touched the order since the last reset.
     */
    public void markTouchedBy(OrderEntryTelemetryManager.TouchedBy touchedBy) {
        // The first touch is kept until setTouchedBy or a refreshOrder with reset replaces it. For
        // example, touches A and then B leave A.
        if (m_touchedBy == null) {
            m_touchedBy = touchedBy;
        }
    }

    public OrderEntryTelemetryManager.TouchedBy touchedBy() {
        return m_touchedBy;
    }

    /**
     * The search sections the order's instrument came from; with resetPreview its preview goes.
     */
    public void updateOrder(SearchSections sections, boolean resetPreview, boolean unused) {
        m_sections = sections;
        if (resetPreview) {
            resetOrderPreview();
        }
    }
}
