package atws.shared.activity.orders;

import control.Record;
import orders.OrderTypeToken;

/**
 * What an order delegate starts from: its subscription, the callbacks and the provider, the
 * instrument's record, the side code, whether secondary rules were asked for and whether it was
 * opened from the wheel, the field focused last with its value, the default order type and the
 * screen that opened it.
 */
public class OrderEntryParams<S extends OrderSubscription<?>> {
    public final S subscription;
    public final OrderSubscriptionCallbacks callbacks;
    public final OrderProviderBase<?> provider;
    public Record record;
    public char code;
    public boolean secondaryRulesRequested;
    public boolean calledFromWheel;
    public String lastFocusedField;
    public Double lastFocusedFieldValue;
    public OrderTypeToken defaultOrderType;
    public String source;

    public OrderEntryParams(S subscription, OrderSubscriptionCallbacks callbacks, OrderProviderBase<?> provider) {
        this.subscription = subscription;
        this.callbacks = callbacks;
        this.provider = provider;
    }

    /**
     * Params of an order screen without an order delegate's callbacks and provider.
     */
    protected OrderEntryParams(S subscription) {
        this(subscription, null, null);
    }

    public Record getRecord() {
        return record;
    }

    /**
     * What gives the screen's activity; none here.
     */
    public ActivityProvider getActivityProvider() {
        return null;
    }

    public OrderEntryParams<S> setRecord(Record record) {
        this.record = record;
        return this;
    }

    public OrderEntryParams<S> setCode(char code) {
        this.code = code;
        return this;
    }

    public OrderEntryParams<S> setFlag(boolean secondaryRulesRequested) {
        this.secondaryRulesRequested = secondaryRulesRequested;
        return this;
    }

    public OrderEntryParams<S> setSecondFlag(boolean calledFromWheel) {
        this.calledFromWheel = calledFromWheel;
        return this;
    }

    public OrderEntryParams<S> setText(String lastFocusedField) {
        this.lastFocusedField = lastFocusedField;
        return this;
    }

    public OrderEntryParams<S> setPrice(Double lastFocusedFieldValue) {
        this.lastFocusedFieldValue = lastFocusedFieldValue;
        return this;
    }

    public OrderEntryParams<S> setToken(OrderTypeToken defaultOrderType) {
        this.defaultOrderType = defaultOrderType;
        return this;
    }

    public OrderEntryParams<S> setSource(String source) {
        this.source = source;
        return this;
    }
}
