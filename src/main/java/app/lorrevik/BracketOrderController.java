/*
 * Drives rules requests and record tracking for a bracket order attached to an existing order or
 * position. It starts on the record passed in the entry params and, when that record's status
 * marks it as a status record, also uses the record the app context holds under the same id;
 * getCurrentRecord picks whichever applies. Rules responses go to the owning subscription, and
 * attach-bracket rules are built either from the held position or from an order status record.
 * Lifecycle callbacks attach and detach the record listener, drop the status record subscription
 * on pause and release, and refresh the listener while the tab is visible.
 */
package app.lorrevik;

import android.app.Activity;

import atws.activity.contractdetails.ContractDetailsHelper;
import atws.activity.orders.LorreVikActivity;

import atws.shared.activity.base.ChartActivity;
import atws.shared.activity.base.ChartSubscription;
import atws.shared.activity.base.TabContext;
import atws.shared.activity.orders.ActivityProvider;
import atws.shared.activity.orders.BaseOrderController;
import atws.shared.activity.orders.OrderEntryParams;
import atws.shared.activity.orders.OrderPanel;
import atws.shared.activity.orders.OrderRulesHelper;

import control.AppContext;
import control.OrderRecordHelper;
import control.OrderRules;
import control.Record;
import control.RecordCallback;
import control.RecordRow;

import listeners.RecordListener;

import java.util.concurrent.atomic.AtomicBoolean;

import text.StringUtils;

import orders.OrderRequestFactory;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderStatusRecord;
import orders.OrderTypeToken;
import orders.TimeInForceToken;

import utils.AppLogger;
import utils.NumberUtils;

public class BracketOrderController extends BaseOrderController {

	/** True when the dedicated order status record is used instead of the base record */
	public boolean useOrderStatusRecord;
	/**
	 * Looked up in the app context by the base record's id, either in the constructor or lazily by
	 * getStatusRecord, and null until one of those runs.
	 */
	public Record orderStatusRecord;
	public final LorreVikSubscription tradingOwner;
	/**
	 * Lets requestSecondaryRules send its position-based request at most once; it is set only
	 * after a request is really sent, so an early return leaves it false and a later response can
	 * try again.
	 */
	public final AtomicBoolean secondaryRulesRequested = new AtomicBoolean();
	public RecordListener recordListener;
	public final ActivityProvider activityProvider;

	public final TabContext tabContext;

	/**
	 * Passes status record updates to whatever listener is set when the change arrives; with no
	 * listener the update is dropped.
	 */
	public final RecordCallback recordCallback = new RecordCallback() {
		@Override public void onRecordChanged( Record r ) {
			if( getListener() != null ) {
				getListener().onRecordChanged( r );
			}
		}
	};

	/**
	 * The owning subscription doubles as the tab context, whose content is cast to a
	 * ChartSubscription in getBaseActivity; the entry record is bound there by its row id.
	 */
	public BracketOrderController( LorreVikSubscription tradingOwner_, OrderEntryParams params_ ) {
		super( params_ );
		tradingOwner = tradingOwner_;
		RecordRow record = params_.getRecord();
		useOrderStatusRecord = OrderRecordHelper.isStatusRecord( record.getStatus() );
		if( useOrderStatusRecord ) {
			orderStatusRecord = AppContext.instance().findRecord( getRecordId() );
		}
		activityProvider = params_.getActivityProvider();
		tabContext = tradingOwner_;

		( (ChartActivity)getBaseActivity() ).bindRecord( record.getRowId(), record );
	}

	/**
	 * Sends a position-default, default time-in-force, regular-hours attach-bracket request sized
	 * by the absolute held quantity: a field value of -150 gives a position of 150, and a missing
	 * or unparsable value gives 0. Nothing is sent for a null response, after an earlier request,
	 * or without a rules key.
	 */
	public void requestSecondaryRules( OrderRulesResponse response_ ) {
		if( response_ != null && !secondaryRulesRequested.get() ) {
			OrderRules rules = response_.getRules();
			OrderRulesType type = OrderRulesType.ATTACH_BRACKET;
			Record secondaryRecord = getRecord();
			Double qty = NumberUtils.parseDoubleOrNull( ContractDetailsHelper.getFieldValue( secondaryRecord, tradingOwner.getContractKey() ) );
			double position = qty == null ? 0.0 : Math.abs( qty.doubleValue() );
			String orderType = OrderTypeToken.POSITION_DEFAULT.getCode();
			String mapKey = OrderRulesHelper.getRulesKey( secondaryRecord, response_ );
			String tif = TimeInForceToken.DEFAULT.getCode();
			Boolean outsideRTH = Boolean.FALSE;
			// Returning here leaves secondaryRulesRequested unset, so a later response may still
			// trigger the request.
			if( StringUtils.isEmpty( mapKey ) ) {
				return;
			}

			AppLogger.log( "requestSecondaryRules for position", true );
			sendRulesRequest( type, OrderRequestFactory.create( rules, type, false, position, null, null, orderType, null, null, null, null, null,
					tif, outsideRTH, null, mapKey, null, null ) );

			secondaryRulesRequested.set( true );
		}
	}

	/**
	 * Rebuilds the parent order's parameters from the status record and requests attach-bracket
	 * rules; unlike requestSecondaryRules it has no once-only guard and dereferences both
	 * arguments without null checks.
	 */
	public void requestSecondaryRulesForStatus( OrderStatusRecord orderStatusRecord_, OrderRulesResponse response_ ) {
		AppLogger.log( "requestSecondaryRules orderStatusRecord=" + orderStatusRecord_, true );
		OrderRules rules = response_.getRules();
		OrderRulesType type = OrderRulesType.ATTACH_BRACKET;

		OrderTypeToken parentOrderType = OrderTypeToken.fromCode( orderStatusRecord_.getOrderType() );
		boolean lmtParentOrder = parentOrderType == OrderTypeToken.LIMIT;

		String orderType = parentOrderType.getCode();
		Number quantity = orderStatusRecord_.getQuantity();
		boolean sell = orderStatusRecord_.isSell();

		String primaryOrderType = orderStatusRecord_.getPrimaryPriceKey();
		String secondaryOrderType = orderStatusRecord_.getSecondaryPriceKey();

		// A limit parent takes its price from the primary price key, and a parent of any other
		// type takes it from the secondary key.
		String mapPrimary = lmtParentOrder ? primaryOrderType : secondaryOrderType;
		Double primaryPrice = rules.getPriceFor( mapPrimary );
		// the stop price is sent both as secondary price and as stop price level
		Double stopPrice = rules.getPriceFor( orderStatusRecord_.getStopPriceKey() );

		// Only one side carries the quantity: a sell order of 100 gives a null buy quantity and a
		// sell quantity of 100.
		Number buyQty = sell ? null : quantity;
		Number sellQty = sell ? quantity : null;
		String orderOrigin = orderStatusRecord_.getNote();
		String tif = TimeInForceToken.DEFAULT.getCode();
		Double auxPrice = orderStatusRecord_.getAvgPrice();
		Double percentOffset = orderStatusRecord_.getLastPrice();
		Boolean outsideRTH = Boolean.FALSE;

		boolean isWatchOnly = false;
		sendRulesRequest( type, OrderRequestFactory.create( rules, type, isWatchOnly, buyQty, sellQty, orderStatusRecord_.isOutsideRth(), orderType, primaryPrice,
				stopPrice, stopPrice, auxPrice, percentOffset,  tif, outsideRTH,
				orderOrigin, null,
				null, null ) );
	}

	/**
	 * Subscribes the status record under the base record's id, then refreshes the snapshot button
	 * on the current activity, which is cast to LorreVikActivity whenever one is present.
	 */
	public void registerRecordCallback() {
		AppContext.instance().subscribeRecord( getRecordId(), recordCallback, OrderRecordHelper.RECORD_LISTENER_TYPE );
		Activity currentActivity = activityProvider.getActivity();
		if( currentActivity != null ) {
			( (LorreVikActivity)currentActivity ).updateSnapshotButton();
		}
	}

	/**
	 * A one-way switch: only the first call loads the status record, pushes it to the listener and
	 * subscribes it, and getListener must already be non-null.
	 */
	public void loadOrderStatusRecord() {
		if( !useOrderStatusRecord ) {
			useOrderStatusRecord = true;
			orderStatusRecord = AppContext.instance().findRecord( getRecordId() );
			getListener().onRecordChanged( orderStatusRecord );
			registerRecordCallback(); /* Switch to dedicated Record Status */
		}
	}

	/**
	 * Does the same unregistering as onPause, but disables the order panel buttons instead of
	 * refreshing the panel.
	 */
	public void releaseResources() {
		getRecord().removeListener( getListener(), true );
		if( useOrderStatusRecord ) {
			AppContext.instance().unsubscribeRecord( getRecordId() );
		}
		OrderPanel orderPanel = getOrderPanel();
		if( orderPanel != null ) {
			orderPanel.setButtonsEnabled( false );
		}
	}

	public void requestInitialRules() {
		requestOrderRules( getRecord(), getOrderEntryState(), OrderRulesType.INITIAL );
	}

	/**
	 * Reports secondary rules as disabled for every response and type.
	 */
	@Override public boolean isSecondaryRulesEnabled( OrderRulesResponse response_, OrderRulesType type_ ) {
		return false;
	}

	/**
	 * Every rules response, whatever its code, goes to the owning subscription.
	 */
	@Override public void onRulesReceived( OrderRulesResponse response_, char code_ ) {
		tradingOwner.onRulesResponse( response_ );
	}

	/* BaseSubscription lifecycle methods */
	@Override public void onActivityStarted( Activity a_ ) {
		super.onActivityStarted( a_ );
		// The activity passed in must be an LorreVikActivity.
		LorreVikActivity activeActivity = (LorreVikActivity)a_;
		getListener().setActivity( activeActivity );
		// The listener is refreshed only while the tab is visible, and the snapshot button is
		// updated only when the status record is in use.
		if( tabContext.isVisible() ) {
			if( useOrderStatusRecord ) {
				activeActivity.updateSnapshotButton();
			}
			getListener().onRecordChanged( getCurrentRecord() );
		}
	}

	@Override public void onActivityStopped( Activity a_ ) {
		super.onActivityStopped( a_ );
		getListener().setActivity( null );
	}

	/**
	 * Removes the listener from the base record and drops the status record subscription that
	 * registerRecordCallback set up, then refreshes the panel before the base pause runs.
	 */
	@Override public void onPause() {
		getRecord().removeListener( getListener(), true );   // Unregister from original Record
		if( useOrderStatusRecord ) {
			AppContext.instance().unsubscribeRecord( getRecordId() );
		}
		OrderPanel orderPanel = getOrderPanel();
		if( orderPanel != null ) {
			orderPanel.refresh();
		}
		super.onPause();
	}

	public ChartSubscription< ? > getBaseActivity() {
		return  (ChartSubscription< ? >)tabContext.getContent();
	}

	public final String getRecordId() {
		return getRecord().getId();
	}

	/**
	 * Order status record when it is in use, the base record otherwise
	 */
	public Record getCurrentRecord() {
		return useOrderStatusRecord ? getStatusRecord() : getRecord();
	}

	/**
	 * Repeats the lookup on each call for as long as the field is still null.
	 */
	public final Record getStatusRecord() {
		if( orderStatusRecord == null ) {
			orderStatusRecord = AppContext.instance().findRecord( getRecordId() );
		}
		return orderStatusRecord;
	}

	public RecordListener getListener() {
		return recordListener;
	}

	public void setListener( RecordListener listener_ ) {
		recordListener = listener_;
	}
}
