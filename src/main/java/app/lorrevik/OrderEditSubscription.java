/*
 * Keeps one order edit session alive across fragment and activity changes. The constructor
 * registers the subscription, wraps the fragment in an OrderEditProvider and builds an
 * OrderEditDelegate from the entry params, and most order actions then pass to that delegate. Each
 * newly attached fragment gets a fresh provider and has its table bound, and detaching unbinds it.
 * Subscribing starts the child orders table and the order subscription and registers with the
 * recurring investment manager, and unsubscribing undoes these before the base unsubscribe. The
 * child orders table is created lazily, at most once, and only when the account has child orders
 * enabled.
 */
package app.lorrevik;

import account.Account;

import atws.activity.base.ActivityDelegate;
import atws.activity.contractdetails.ChildOrdersTable;
import atws.activity.orders.OrderEditActivity;
import atws.activity.orders.OrderEditFragment;
import atws.activity.orders.OrderSummary;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.orders.OrderEditDelegate;
import atws.shared.activity.orders.OrderEntryParams;
import atws.shared.activity.orders.OrderRequestData;
import atws.shared.activity.orders.OrderRequestState;
import atws.shared.activity.orders.OrderSubscription;
import atws.shared.activity.orders.OrderSubscriptionCallbacks;
import atws.shared.recurringinvestment.RecurringInvestmentManager;

import app.attrs.SubscriptionRegistrar;

import control.AppContext;
import control.OrderEntryTelemetryManager;
import control.Record;

import search.SearchSections;

import control.RecordListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import marketdata.MarketDataFields;

import orders.OrderData;
import orders.OrderRulesType;
import orders.OrderTypeToken;

import org.json.JSONObject;

public class OrderEditSubscription extends OrderSubscription< OrderEditActivity > implements OrderSubscriptionCallbacks {

    /**
     * Columns requested for each child order row; each table receives its own modifiable copy of
     * this fixed-size list.
     */
    public final static List< Integer > CHILD_ORDER_FIELDS = Arrays.asList( new Integer[]
            {MarketDataFields.ORDER_ID, MarketDataFields.ORDER_SIDE, MarketDataFields.ORDER_SIZE,
                    MarketDataFields.ORDER_TYPE, MarketDataFields.ORDER_PRICE, MarketDataFields.ORDER_STATUS, MarketDataFields.ORDER_DESCRIPTION} );
    public final OrderEditDelegate delegate;
    /**
     * Null until ensureChildOrdersTable creates it, and it stays null when the account lacks child
     * orders, so every use here either checks for null or returns the field as it is.
     */
    public ChildOrdersTable childOrdersTable;
    public OrderSummary orderSummary;

    /**
     * The same provider instance goes into the params and the delegate; later fragments replace it
     * through attachProvider. The params carry the record, code, both flags, last focused field
     * and value, default order type and source for the delegate.
     */
    public OrderEditSubscription( BaseSubscription.SubscriptionContext contractKey_, OrderEditFragment fragment_, Record rec_, char code_,
                                  boolean secondaryRulesRequested_, boolean calledFromWheel_, final String lastFocusedField_, OrderTypeToken defOrderType_,
                                  Double lastFocusedFieldValue_, String source_ ) {
        super( contractKey_ );
        SubscriptionRegistrar.register( this );

        OrderEditProvider provider = new OrderEditProvider( fragment_ );
        OrderEntryParams params = new OrderEntryParams<>( this, this, provider );
        params.setRecord( rec_ ).setCode( code_ ).setFlag( secondaryRulesRequested_ ).setSecondFlag( calledFromWheel_ ).setText( lastFocusedField_ )
                .setPrice( lastFocusedFieldValue_ ).setToken( defOrderType_ ).setSource( source_ );
        delegate = new OrderEditDelegate( params, provider );
        bindDelegate( delegate );
    }

    public void resetOrderState() {
        delegate.resetOrder();
    }

    /**
     * Stores the code first so that applyCode applies the new value.
     */
    public void applyOrderCode( char code_ ) {
        delegate.setCode( code_ );
        delegate.applyCode();
    }

    public void refreshOrderState() {
        delegate.refreshState();
        delegate.resetOrderPreview();
        delegate.resetEntry();
    }

    @Override public void onRangeChanged( Long fieldId_, Long freq_ ) {
        delegate.refreshRange( fieldId_, freq_ );
    }

    @Override public void onOrderUpdated( OrderData od_ ) {
        super.onOrderUpdated( od_ );
        delegate.clear();
    }

    public void applyOrderRules( Record rec_, char code_, OrderRulesType type_ ) {
        delegate.applyRules( rec_, code_, type_ );
    }

    /**
     * Tables are bound and unbound only when the fragment has an adapter; otherwise both calls do
     * nothing.
     */
    public final void unbindFragment( OrderEditFragment fragment_ ) {
        if( fragment_.adapter() != null ) {
            fragment_.unbindTable();
        }
    }

    /**
     * Stop runs only on an active table and start only on an inactive one, so repeated lifecycle
     * calls never start or stop a table twice.
     */
    public final void stopChildOrdersTable() {
        if( childOrdersTable != null && childOrdersTable.isActive() ) {
            childOrdersTable.stop();
        }
    }

    public final void startChildOrdersTable() {
        if( childOrdersTable != null && !childOrdersTable.isActive() ) {
            childOrdersTable.start();
        }
    }

    @Override public void onRulesReceived( OrderRulesType type_, JSONObject rulesObj_ ) {
        delegate.applyRulesJson( type_, rulesObj_ );
    }

    @Override public void setMessageState( String newMsg_ ) {
        super.setMessageState( newMsg_ );
    }

    public void attachProvider( OrderEditFragment orderFragment_ ) {
        delegate.attachProvider( new OrderEditProvider( orderFragment_ ) );
    }

    public void resetOrderPreview() {
        delegate.clearPreview();
    }

    /* BaseSubscription lifecycle methods */

    @Override public void onFragmentDetached( ActivityDelegate activityDelegate_ ) {
        super.onFragmentDetached( activityDelegate_ );
        // The detached delegate must be an OrderEditFragment, or the cast throws.
        unbindFragment( (OrderEditFragment) activityDelegate_ );
    }

    @Override public RecordListener getRecordListener() {
        return delegate.getRecordListener();
    }

    public void setOrderSummary( OrderSummary summary_ ) {
        orderSummary = summary_;
        registerSummary( summary_ );
    }

    public void setOrderSubmitEnabled( boolean enable_ ) {
        delegate.setSubmitEnabled( enable_ );
    }

    /**
     * Initialises the subscription before starting the child table and the order subscription,
     * then registers the subscription key for recurring investments.
     */
    @Override public void onSubscribe() {
        initSubscription();
        startChildOrdersTable();
        delegate.subscribeOrder();
        getLogger().log( ".onSubscribe", true );
        RecurringInvestmentManager.getInstance().register( subscriptionKey );
    }

    @Override public void setRecordListener( RecordListener listener_ ) {
        delegate.setRecordListener( listener_ );
    }

    /**
     * Stops the order and the child table and clears local state before the base unsubscribe runs,
     * and unregisters the same key that onSubscribe registered.
     */
    @Override public void onUnsubscribe() {
        delegate.unsubscribeOrder();
        stopChildOrdersTable();
        clearSubscription();

        getLogger().log( ".onUnsubscribe", true );
        RecurringInvestmentManager.getInstance().unregister( subscriptionKey );
        super.onUnsubscribe();
    }

    /**
     * Builds a new provider for each attached fragment so that provider calls reach the current
     * fragment rather than the one given at construction.
     */
    @Override public void onFragmentAttached( ActivityDelegate fragment_ ) {
        OrderEditFragment orderFragment = (OrderEditFragment) fragment_;
        attachProvider( orderFragment );
        delegate.attachFragment( orderFragment );
        bindFragment( orderFragment );
    }

    public final void bindFragment( OrderEditFragment fragment_ ) {
        if( fragment_.adapter() != null ) {
            fragment_.bindTable();
        }
    }

    public OrderSummary getOrderSummary() {
        return orderSummary;
    }

    public void setOrderPreviewEnabled( boolean enable_ ) {
        delegate.setPreviewEnabled( enable_ );
    }

    public ChildOrdersTable getChildOrdersTable() {
        return childOrdersTable;
    }

    /**
     * Releases the table before the base stop, but keeps the table object, so later start and stop
     * calls still find it.
     */
    @Override public void onActivityStopped( OrderEditActivity a_ ) {
        if( childOrdersTable != null ) {
            childOrdersTable.release();
        }
        super.onActivityStopped( a_ );
    }

    /**
     * Detaches the activity from the delegate first, then unbinds the table of the activity's
     * fragment.
     */
    @Override public void onActivityDetached( OrderEditActivity activity_ ) {
        delegate.detachActivity( activity_ );
        unbindFragment( activity_.fragment() );
    }

    @Override public void onActivityAttached( OrderEditActivity a_ ) {
    }

    @Override public boolean isLiveDataSupported() {
        return true;
    }

    public void requestOrderPreview() {
        delegate.requestPreview( getOrderRequest() );
    }

    @Override public void refreshOrderStatus( Long serverId_, Long field_, boolean showData_ ) {
        delegate.refreshFor( serverId_, field_, showData_ );
    }

    public OrderRequestState getOrderRequestState() {
        return delegate.getRequestState();
    }

    public void resetOrderEntry() {
        delegate.resetEntryFields();
    }

    public boolean hasPendingChanges() {
        return delegate.hasChanges();
    }

    @Override public Record getRecord() {
        return delegate.getRecord();
    }

    /**
     * The order summary is optional and is told about the account change only after the base class
     * has handled it.
     */
    @Override public void onAccountChanged( Account acc_ ) {
        super.onAccountChanged( acc_ );
        if( orderSummary != null ) {
            orderSummary.onAccountChanged( acc_ );
        }
    }

    public void clearOrderErrors() {
        delegate.clearErrors();
    }

    public void setOrderSubmitting( boolean v_ ) {
        delegate.setSubmitting( v_ );
    }

    @Override public void cleanup() {
        delegate.clear();
        super.cleanup();
    }

    /**
     * applyOrderRequest stores the request and applies it with true, while applyOrderUpdate only
     * applies it with false.
     */
    public void applyOrderRequest( OrderRequestData data_ ) {
        delegate.setRequest( data_ );
        delegate.applyRequest( data_, true );
    }

    @Override public Account getAccount() {
        return delegate.getAccount();
    }

    public void applyOrderUpdate( OrderRequestData data_ ) {
        delegate.applyRequest( data_, false );
    }

    public String getAccountNumber() {
        return delegate.getAccountNumber();
    }

    public void setTouchedBy( OrderEntryTelemetryManager.TouchedBy touchedBy_ ) {
        delegate.setTouchedBy( touchedBy_ );
    }

    /**
     * Stops the child table before binding the new fragment; it restarts only on a later
     * startChildOrdersTable call, such as the one in onSubscribe.
     */
    public void rebindFragment( OrderEditFragment fragment_ ) {
        stopChildOrdersTable();
        bindFragment( fragment_ );
    }

    public void markTouchedBy( OrderEntryTelemetryManager.TouchedBy touchedBy_ ) {
        delegate.markTouchedBy( touchedBy_ );
    }

    /**
     * Creates the table at most once per subscription, so later calls keep the first table even
     * with a different order id. With child orders disabled for the account nothing is created,
     * and auto refresh is switched off right after the table loads.
     */
    public final void ensureChildOrdersTable( final Long orderId_ ) {
        if( AppContext.instance().getAccountFeatures().isChildOrdersEnabled() && childOrdersTable == null ) {
            childOrdersTable = new ChildOrdersTable( orderId_, new ArrayList<>( CHILD_ORDER_FIELDS ) ) {
                @Override public String getTableName() {
                    return "OrderSubscription.ChildOrdersTableModel";
                }

                @Override public String getTableKey() {
                    return "oe";
                }
            };
            childOrdersTable.load().setAutoRefresh( false );
        }
    }

    /**
     * Returns null when child orders are disabled for the account.
     */
    public ChildOrdersTable loadChildOrdersTable( final Long orderId_ ) {
        ensureChildOrdersTable( orderId_ );
        return childOrdersTable;
    }

    /**
     * The order id always refreshes the delegate, but it reaches the child table only when no
     * table exists yet.
     */
    public void refreshOrderSubscription( Long orderId_, boolean resetTriggeredBy_ ) {
        delegate.refreshOrder( orderId_, resetTriggeredBy_ );
        ensureChildOrdersTable( orderId_ );
    }

    public void updateOrderData( SearchSections searchSections_, boolean resetXyz_, boolean xyz_ ) {
        delegate.updateOrder( searchSections_, resetXyz_, xyz_ );
    }
}
