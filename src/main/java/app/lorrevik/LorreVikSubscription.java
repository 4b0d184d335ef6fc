/*
 * Drives an exit-strategy screen that attaches a profit-taker (limit) leg and a stop-loss (stop)
 * leg to either an existing parent order or a held position. A zero order id selects position
 * mode, where a synthetic PositionOrderData supplies side, size and price. A non-zero id makes the
 * constructor load the order, which then arrives through the order listener. On subscribe, primary
 * order rules are requested, or reused if already cached. Their arrival triggers a request for
 * secondary rules, which seed the leg prices through applyOrderRules and syncAll, refreshing the
 * chart, the probabilities and the activity. submitOrder rebuilds an OrderRequest from the parent
 * or position and appends one child exit order for each active leg.
 */
package app.lorrevik;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import atws.activity.contractdetails.ContractDetailsUtils;
import atws.activity.orders.LorreVikActivity;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.BaseSubscriptionHelper;
import atws.shared.activity.base.ChartSubscription;
import atws.shared.activity.orders.ExitLeg;
import atws.shared.activity.orders.IOrderData;
import atws.shared.activity.orders.OrderEditProvider;
import atws.shared.activity.orders.OrderEntryDataHolder;
import atws.shared.activity.orders.OrderRulesHolder;
import atws.shared.activity.orders.OrderSubmitHelper;
import atws.shared.activity.orders.OrderSubscription;
import atws.shared.chart.ChartController;

import app.attrs.SubscriptionRegistrar;

import text.StringUtils;

import contract.Conid;

import control.AppContext;
import control.PriceFormatter;
import control.PriceUtils;
import control.Record;

import orderstate.OrderState;

import portfolio.PortfolioPosition;

import preview.OrderPreview;

import probability.IPriceProbabilityProcessor;
import probability.PriceProbability;

import resources.StringResources;

import utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

import orders.AdditionalOrders;
import orders.OrderData;
import orders.OrderPreset;
import orders.OrderRequest;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderStatusRecord;
import orders.OrderTypeToken;
import orders.OrderValidity;

import utils.NumberUtils;

/**
 * Holds the two exit legs, both rule sets and the parent order state shared by the controller, the
 * chart helper and the bound activity; most callbacks funnel into syncAll.
 */
public class LorreVikSubscription extends OrderSubscription<LorreVikActivity> implements OrderRulesHolder {

  /**
   * The boolean given to each ExitLeg matches legFor, where true selects this profit-taker leg and
   * false selects the stop-loss leg.
   */
  public final ExitLeg m_profitTaker = new ExitLeg(true);
  public final ExitLeg m_stopLoss = new ExitLeg(false);
  /**
   * Zero means position mode: m_position is then a PositionOrderData and no order is loaded.
   */
  public final long m_parentOrderId;
  /**
   * When empty, PositionOrderData.resolvePrice falls back to the record's last price instead of a
   * portfolio position.
   */
  public final String m_portfolioKey;
  public final BracketOrderController m_orderController;
  public final BaseSubscription<LorreVikActivity>.PriceUpdater m_priceUpdater = new BaseSubscription.PriceUpdater();
  public final BaseSubscription<LorreVikActivity>.MainOrderUpdater m_mainOrderUpdater = new BaseSubscription.MainOrderUpdater();
  public final Record m_record;
  /**
   * Set only once, by the first updateMainOrderFromOrderData call; m_position then refers to the
   * same object.
   */
  public OrderData m_parentOrder;
  public IOrderData m_position;
  /**
   * Primary rules provide the price formatter used by priceOf, computePrice and buildOrderRequest,
   * so those need it non-null.
   */
  public OrderRulesResponse m_orderRules;
  public OrderRulesResponse m_secondaryRules;
  /**
   * Remembered between calls so the filled message appears only when the status changes into
   * "Filled".
   */
  public String m_lastOrderStatus;
  /**
   * Last millisecond used as an exit-order id, so ids built within the same millisecond still
   * differ.
   */
  public long m_lastOrderTime;
  /**
   * Assigned in createSubscription; getChartSubscription dereferences it, so chart calls must come
   * after that.
   */
  public ChartSubscription<LorreVikActivity> m_subscriptionHelper;
  
  public LorreVikSubscription(long orderId, char side, Record record, String contractKey) {
    super (new BaseSubscription.SubscriptionContext(LorreVikActivity.subscriptionKey(orderId, contractKey)));
    
    m_record=record;
    m_parentOrderId = orderId;
    m_portfolioKey = contractKey;
    if (m_parentOrderId == 0L) {
      // this is Position-based activity - invent PositionOrderData 
      m_position = new PositionOrderData(side);
    }

    // The listener from createOrderListener routes loaded order data back into m_parentOrder and
    // m_position; the helper also carries the record and side for submissions.
    OrderSubmitHelper helper = new OrderSubmitHelper<>(this, this, createOrderListener());
    helper.withRecord(m_record).withSide(side);
    m_orderController = new BracketOrderController (this, helper);
    
    if (orderId != 0) {
      // load parent order data
      m_orderController.loadOrder(orderId, false);
    }
    
    SubscriptionRegistrar.register(this);
  }

  @Override
  public Record getRecord() {
    return m_record;
  }

  @Override
  public boolean isOrderEditMode() {
    return false;
  }

  @Override
  public void onOrderIdAssigned(Long orderId, Long parentId, boolean flag) {
  }

  @Override
  public void onOrderChanged(Long orderId, Long parentId) {
    // Any parent order change refreshes the displayed prices.
    m_priceUpdater.update();
  }
  
  @Override
  public void clearFailedOrderState() {
  }

  @Override
  public String loggerName() {
    return "LorreVikSubscription";
  }

  public void resetOrderState() {
    m_orderController.resetOrderState();
  }
  
  /**
   * Runs as the record listener installed by reloadOrderRules. It fills empty legs from secondary
   * rules and tracks the position's price. For example, if the price first resolves to "101.50",
   * currentPrice and initialPrice both become "101.50". A redraw is forced when both legs already
   * have prices, and the legs are re-derived when secondary rules exist.
   */
  private void onRecordChanged() {
    if (getChartSubscription().isLoaded()) {
      LorreVikActivity act = activity();
      if (act != null) {
        act.onPriceProbabilityLoaded();
      }
    }
    
    // Both calls run on their own, not in one short-circuit expression, so each empty leg gets a
    // chance to be filled on this update.
    boolean definedProfitTakerPrice = applyDefinedPrice(m_profitTaker);
    boolean definedStopLossPrice = applyDefinedPrice(m_stopLoss);
    
    boolean forceRedraw = false;
    if (m_position instanceof PositionOrderData) {
      PositionOrderData position = (PositionOrderData)m_position;
      String price = position.resolvePrice();
      
      String currentPrice = position.currentPrice();
      if (!StringUtils.areEqual(currentPrice, price)) {
        position.setCurrentPrice(price);
        
        // force redraw only if we have both prices
        forceRedraw = !StringUtils.isEmpty(m_profitTaker.price()) && !StringUtils.isEmpty(m_stopLoss.price());
        
        if (m_secondaryRules != null) {
          AppLogger.log("position price " + price +" changed/comes with delay, re-run to define InitialPrice", true);
          m_profitTaker.initFromRules(m_secondaryRules, m_record, m_position);
          m_stopLoss.initFromRules(m_secondaryRules, m_record, m_position);
          forceRedraw = true;
        }
      }
    }
    
    // syncAll runs only when something visible changed, so record ticks with equal prices cause no
    // redraw.
    if (definedProfitTakerPrice || definedStopLossPrice || forceRedraw) {
      AppLogger.log("onRecordChanged definedProfitTakerPrice=" + definedProfitTakerPrice + "; definedStopLossPrice=" + definedStopLossPrice + "  =>  syncAll()", true);
      syncAll();
    }
  }

  @Override
  public void onSubscribe() {
    super.onSubscribe();

    m_orderController.subscribe();

    if (m_orderRules == null) {
      m_orderController.requestInitialRules(); // start monitoring orderRules
    } else {
      onOrderRulesLoaded(m_orderRules); // simply apply rules
    }
  }

  public void reloadOrderRules() {
    // The listener is installed before the request so record updates during the reload can derive
    // leg prices; the request uses whatever primary rules are held, possibly null.
    setRecordListener(() -> onRecordChanged() );
    getController().requestSecondaryRules(this.m_orderRules);
  }

  @Override
  public void onUnsubscribe() {
    // The controller stops before the base subscription is torn down, the reverse of onSubscribe.
    m_orderController.unsubscribe();
    super.onUnsubscribe();
  }

  public IOrderData getPosition() {
    return m_position;
  }

  public boolean hasBothRules() {
    return m_orderRules != null && m_secondaryRules != null;
  }

  /**
   * Only active legs become children, always profit taker first, then stop loss.
   */
  public final void applyDefinedPrices(final OrderRequest o) {
    if (m_profitTaker.isActive())
      addProfitTakerToOrder(o);
    if (m_stopLoss.isActive())
      addStopLossToOrder(o);
  }

  /**
   * Shows the filled message once per transition. For example, statuses Submitted then Filled show
   * it once, and a later Filled again does not. The message is skipped until both rule sets have
   * loaded, but the status is stored anyway, so it is not replayed afterwards.
   */
  public final void checkFilledStatus() {
    OrderData p = m_parentOrder;
    if (p == null)
      return;

    String status = p.status();

    if (hasBothRules() && !StringUtils.areEqual(m_lastOrderStatus, status) && "Filled".equals(status)) {
      m_mainOrderUpdater.showMessage(StringResources.getString(R.string.ORDER_HAS_BEEN_FILLED), 1);
    }

    m_lastOrderStatus = status;
  }

  /**
   * Builds one child exit order on the opposite side of o with its quantity, conid, exchange and
   * routing. auxPrice carries a stop price and limitPrice a limit price; the caller passes zero
   * for the unused one.
   */
  public final void populateExitOrder(final OrderRequest o, double auxPrice, OrderTypeToken tif, double limitPrice) {
    String validity = OrderValidity.DEFAULT.code();
    Boolean outsideRth = false;
    
    char sideOfParent = OrderEntryDataHolder.reverseSide(o.side());
    
    Boolean transmit = o.transmit();
    String destination = o.destination();
    boolean discretionaryAmountAllowed = o.discretionaryAllowed();
    String parentAccount;
    // Group orders carry no parent account; otherwise the numeric account id is used, falling back
    // to the account code.
    if(o.isGroupOrder()) {
      parentAccount = null;
    } else {
      Long acctId = o.accountId();
      parentAccount = (acctId != null) ? acctId.toString() : o.accountCode();
    }
    
    // keep the generated order id unique even within the same millisecond
    long ms = System.currentTimeMillis();
    // For example, a profit taker built at ms 1000 and a stop loss built in that same millisecond
    // get ids "1000" and "1001".
    if(ms == m_lastOrderTime)
      ms++;
    
    String oid = Long.toString(ms);
    m_lastOrderTime = ms;

    Boolean ocaFill = false;
    
    OrderRequest r = OrderRequest.createExitOrder(o.account(), o.conid(), o.quantity(), o.exchange(), o.secType(), null, tif, sideOfParent, limitPrice, auxPrice, oid, parentAccount, validity, outsideRth, ocaFill,
        destination, transmit, discretionaryAmountAllowed);
    
    // The exit-order id is copied only when the parent reports an exit-order-open flag.
    Boolean eProfitOrdOpen = o.exitOrderOpen();
    if (eProfitOrdOpen != null) {
      Long eOrderId = o.exitOrderId();
      
      r.setExitOrderOpen(eProfitOrdOpen);
      r.setExitOrderId(eOrderId);
    }
    
    r.setOrderOrigin("mexit");
    
    // The exit is attached to o, so o is sent together with its children.
    o.addChildOrder(r);
  }

  public final void addProfitTakerToOrder(final OrderRequest o) {
    // Profit taker: LIMIT order at the leg's price with a zero aux price.
    double profitTakerPrice = priceOf(m_profitTaker);
    populateExitOrder(o, 0d, OrderTypeToken.LIMIT, profitTakerPrice);
  }

  public final void addStopLossToOrder(final OrderRequest o) {
    // Stop loss: STOP order using the leg's price as aux price and a zero limit price.
    double stopLossPrice = priceOf(m_stopLoss);
    populateExitOrder(o, stopLossPrice, OrderTypeToken.STOP, 0d);
  }

  /**
   * Parses the text shown in the leg's price field, not its stored price, with the primary rules'
   * formatter.
   */
  public final double priceOf(final ExitLeg e) {
    String price = e.priceField().text();
    
    return m_orderRules.priceFormatter().parse(price);
  }

  /**
   * returns the price of the profit taker or stop loss leg, or null if it is not set
   */
  public final Double computePrice(final boolean isProfit) {
    // Returns null when the leg is inactive or primary rules are not yet loaded.
    ExitLeg e = legFor(isProfit);
    String price = null;
    if (e.isActive()) {
      price = e.price();
      if (m_orderRules != null) {
        return m_orderRules.priceFormatter().parseNullable(price);
      }
    }

    return null;
  }

  /**
   * Returns null when neither leg yields a price; otherwise both extras are put and one of them
   * may be null.
   */
  public Intent buildResultIntent() {
    Double profitTakerValue = computePrice(true);
    Double stopLossValue = computePrice(false);

    if (profitTakerValue == null && stopLossValue == null)
      return null;

    Intent r = new Intent();
    r.putExtra("atws.activity.exit.strategy.profit.taker.price", profitTakerValue);
    r.putExtra("atws.activity.exit.strategy.stop.loss.price", stopLossValue);
    return r;
  }

  @Override
  public void resetPreview() {
    // ignore
  }

  /**
   * Rebuilds the order to submit from the position, which is the parent order in order mode,
   * copying the parent's exit, duration, group and origin fields. Returns null only when the size
   * is unknown.
   */
  public final OrderRequest buildOrderRequest() {
    final String conid = m_record.conid();
    final OrderData po = getParentOrder();
    final IOrderData pos = getPosition();
    
    boolean createOcaLinkedOrders =  false;
    final Long orderId = pos.orderId();
    
    // No order id means position mode, where a new OCA-linked pair is always created.
    if (orderId == null) {
      // new position-based order
      AppLogger.log("createOrderRequest for position", true);
      createOcaLinkedOrders = true;
    } else {
      String status = po.status();
      // An order that is already Filled or Cancelled cannot carry modified exits, so new
      // OCA-linked orders are created instead.
      if (StringUtils.areEqual(status, "Filled") || StringUtils.areEqual(status, "Cancelled")) {
        AppLogger.log("createOrderRequest createOcaLinkedOrders: order status=" + status + "; cumFill=" + po.cumFill(), true);
        createOcaLinkedOrders = true;
      }
    }
    
    String allocation = po == null ? null :  po.allocation();
    String account = pos.account();
    // Round-trips the stored type through OrderTypeToken to normalise its code.
    String protectiveType = OrderTypeToken.fromCode(pos.orderType()).code();
    String validity = StringUtils.notNull(pos.validity());
    
    final PriceFormatter r = m_orderRules.priceFormatter();

    Character side = pos.side();
    
    Number size = pos.size();
    // Unknown size stops the build; submitOrder then logs and skips the submission.
    if (size == null) {
      AppLogger.error("createOrderRequest error: unknown size");
      return null;
    }
    double sizeVal = size.doubleValue();
    
    Double limitPriceDouble = po == null  ? null : po.limitPrice();
    // The parent's existing exit prices arrive as text and are parsed with the primary rules'
    // formatter, giving null when absent.
    Double profitTakerPrice = r.parseNullable(po == null  ? null : po.profitTakerPrice());
    Double stopLossPrice    = r.parseNullable(po == null  ? null : po.stopLossPrice());
    Double profitTakerOrderId = po == null  ? null : po.profitTakerOrderId();
    Double stopLossOrderId = po == null  ? null : po.stopLossOrderId();
    Double parentPrice = po == null  ? null : po.parentPrice();
    Boolean agPrice = po == null  ? null : po.agPrice();
    Character attachId = po == null  ? null : po.attachId();
    Double minSize = po == null  ? null : po.minSize();
    String attachmentId = po == null  ? null : po.attachmentId();
    String grp = po == null  ? null : po.group();
    Boolean postTrade = po == null  ? null : po.postTrade();
    final boolean repetitiveFlag =  po == null  ? false : po.isRepetitive();
    
    OrderRequest result = new OrderRequest(account, conid, side, sizeVal, limitPriceDouble, protectiveType, profitTakerPrice, stopLossPrice, profitTakerOrderId, stopLossOrderId, parentPrice, validity, null, null, orderId, agPrice, attachId, allocation, null, false, minSize,
        attachmentId, grp, postTrade, repetitiveFlag);
    
    Boolean eProfitOrdOpen = po == null  ? null : po.exitOrderOpen();
    if (eProfitOrdOpen != null) {
      Long eOrderId = po.exitOrderId();
      result.setExitOrderOpen(eProfitOrdOpen);
      result.setExitOrderId(eOrderId);
    }
    
    result.setDurationFlag(po == null ? null : po.durationFlag());
    result.setDurationDate(po == null ? null : po.durationDate());
    
    result.setOrderOrigin(po == null ? null : po.orderOrigin());
    
    result.setGroupId(po == null  ? null : po.groupId());
    
    result.setOcaLinked(createOcaLinkedOrders);        

    // Appends a child exit for each active leg to the rebuilt request.
    applyDefinedPrices(result);
    
    return result;
  }

  /**
   * Submits only when logged in. A working order that is "Submitted" with a positive cumFill, for
   * example 30, is blocked with a message, while a cumFill of zero or null passes.
   */
  public void submitOrder() {
    if (AppContext.instance().isLoggedIn()) {
      if (getPosition().orderId() != null) {
        OrderData parent = getParentOrder();
        Number filled = parent.cumFill();
        if (StringUtils.areEqual(parent.status(), "Submitted") && (filled != null && filled.doubleValue() > 0)) {
          // make sure there is no partial fill in progress for working order
          setMessageState(StringResources.getString(R.string.ORDER_HAS_PARTIALLY_FILLED_MSG));
          return;
        }
      }
      
      OrderRequest o = buildOrderRequest();
      if (o != null) {
        // beforeSubmit runs only once a request exists, right before it is sent.
        beforeSubmit();
        
        AppContext.instance().submitOrder(o, submitCallback());
      } else {
        AppLogger.warn("submit ignored - null orderRequest");
      }
    } else {
      AppLogger.warn("submit ignored - not logged in");
    }
  }

  /**
   * Pushes the legs, the parent order and any missing probabilities to the chart, then notifies
   * the activity on the UI thread because callers may run off it.
   */
  public final void syncAll() {
    updateOrderSubscription();
    getChartSubscription().setParentOrder(m_parentOrder);
    requestProbabilityIfNeeded();
    
    final LorreVikActivity act = activity();
    if(act != null)
      act.runOnUiThread(() -> act.onParentOrderLoaded());
  }

  public void updateOrderSubscription() {
    // Skipped until a position or parent order is known, since the chart needs it to place the
    // prices.
    if (m_position != null) {
      ArrayList<ExitLeg> prices = new ArrayList<ExitLeg>();
      m_profitTaker.addTo(prices);
      m_stopLoss.addTo(prices);
      getChartSubscription().setPrices(prices, m_position);
    }
  }

  /**
   * Requires primary rules and a record that reports estimated price ranges. Only legs lacking a
   * probability are requested, profit taker first. For example, if the profit taker already has
   * one, the stop loss price is the single value sent and is filled from index 0.
   */
  public void requestProbabilityIfNeeded() {
    if (m_orderRules == null) {
      AppLogger.error("ignore requestProbabilityIfNeeded - no orderRules");
      return;
    }
    Boolean isProbabilitiesAvailable = m_record.estimatedPriceRangeAvailable();
    if (StringUtils.areEqual(isProbabilitiesAvailable, Boolean.TRUE)) {
      final PriceProbability profitTakerProbability = m_profitTaker.probability();
      final PriceProbability stopLossProbability = m_stopLoss.probability();

      final PriceFormatter formatter = m_orderRules.priceFormatter();

      List<String> probValues = new ArrayList<>();
      if (profitTakerProbability == null)
        probValues.add(Double.toString(formatter.parse(m_profitTaker.price())));

      if (stopLossProbability == null)
        probValues.add(Double.toString(formatter.parse(m_stopLoss.price())));

      if (!probValues.isEmpty()) {
        String conid = m_record.conid();
        // The query time is pushed ahead of now by the chart's fixed probability offset.
        long time = System.currentTimeMillis() + ChartController.PROBABILITY_TIME_OFFSET;

        AppContext.instance().requestPriceProbabilities(new IPriceProbabilityProcessor() {
          // Always returns the next index, even when an entry is missing or null, so the following
          // leg stays aligned with the order of probValues.
          public final int fillProbability(List<PriceProbability> probArray, int startIndex, ExitLeg e) {
            if (startIndex < probArray.size()) {
              PriceProbability probability = probArray.get(startIndex);
              if (probability != null) {
                e.setProbability(probArray.get(startIndex));
              } else {
                AppLogger.error("Null(-> not parcelable) probability arrived from server for index = " + startIndex);
              }
            } else {
              AppLogger.error("no price probability comes from server for index=" + startIndex);
            }
            return startIndex + 1;
          }

          @Override
          public void fail(String errorMessage) {
            AppLogger.error("IPriceProbabilityProcessor.fail: reason=" + errorMessage);
          }

          @Override
          public void onProbabilities(List<PriceProbability> probabilities) {
            // Results are consumed in the same order the prices were added: profit taker, then
            // stop loss.
            if (!probabilities.isEmpty()) {
              int pos = 0;
              if (profitTakerProbability == null)
                pos = fillProbability(probabilities, pos, m_profitTaker);

              if (stopLossProbability == null)
                pos = fillProbability(probabilities, pos, m_stopLoss);

              LorreVikActivity act = activity();
              if (act != null)
                act.onPriceProbabilityLoaded();
            } else {
              AppLogger.error("IPriceProbabilityProcessor.onProbabilities: no probabilities comes from server");
            }
          }
        }, conid, time, probValues);
      }
    } else {
      AppLogger.log("requestProbabilityIfNeeded ignored: estimatedPriceRangeAvailable=" + isProbabilitiesAvailable + " for serverId=" + m_record.serverId(), true);
    }
  }
  
  /**
   * Re-derives both legs from the given rules, then refreshes the chart and UI before checking for
   * a fill transition.
   */
  public final void applyOrderRules(final OrderRulesResponse resp) {    
    m_profitTaker.initFromRules(resp, m_record, m_position);
    m_stopLoss.initFromRules(resp, m_record, m_position);
    
    syncAll();
    checkFilledStatus();
  }

  public final void pushRulesToSubscription() {
    getChartSubscription().setOrderRules(m_orderRules);
  }

  /**
   * Stores primary rules and pushes them to the chart. Without secondary rules it requests them:
   * by order status once the parent order is loaded, or directly in position mode. While a real
   * order is still loading it waits, because updateMainOrderFromOrderData makes the request later.
   */
  public final void onOrderRulesLoaded(final OrderRulesResponse resp) {
    AppLogger.log("onOrdersRulesLoaded: " + resp, true);

    m_orderRules = resp;
    pushRulesToSubscription();

    if(m_secondaryRules == null) {
      if (m_parentOrder != null) {
        // parent order is loaded
        m_orderController.requestSecondaryRulesForStatus(new OrderStatusRecord(m_parentOrder), resp);
      } else if (m_parentOrderId == 0) {
        m_orderController.requestSecondaryRules(resp);
      }
    } else {
      AppLogger.log(" have secondary orderRules - subscribe secondary OrderRules skipped", true);
      // With secondary rules already present, the legs are reinitialised using the primary
      // response.
      applyOrderRules(resp);
    }
  }

  public void onRulesResponse(final OrderRulesResponse resp) {
    // Routes each response by its rules type; everything not marked secondary is handled as
    // primary.
    if (OrderRulesType.secondary(resp.rulesType())) {
      onSecondaryOrderRulesLoaded(resp);
    } else  {
      onOrderRulesLoaded(resp);
    }
  }

  public OrderRulesResponse orderRules() {
    return m_orderRules;
  }

  public ChartSubscription<LorreVikActivity> getSubscription() {
    return m_subscriptionHelper;
  }


  /**
   * Checks the default preset's profit-taker limit and stop-loss stop prices only by logging; the
   * legs are applied whether or not they are valid.
   */
  public final void onSecondaryOrderRulesLoaded(final OrderRulesResponse resp) {
    AppLogger.log("onSecondaryOrderRulesLoaded: " + resp, true);

    m_secondaryRules = resp;
    
    AdditionalOrders additionalOrders = resp.additionalOrders();
    OrderPreset om = additionalOrders == null ? null : additionalOrders.defaultPreset();
    OrderPreset profitTaker = om == null ? null : om.profitTaker();
    OrderPreset stopLoss = om == null ? null : om.stopLoss();
    if (profitTaker != null && stopLoss != null) {
      Double profitTakerLimitPrice = profitTaker.limitPrice();
      Double stopLossStopPrice = stopLoss.stopPrice();
      AppLogger.log(" profitTakerLimitPrice=" + profitTakerLimitPrice + "; stopLossStopPrice=" + stopLossStopPrice, true);
      if (PriceUtils.isInvalid(profitTakerLimitPrice) || PriceUtils.isInvalid(stopLossStopPrice)) {
        AppLogger.error("invalid profitTakerLimitPrice=" + profitTakerLimitPrice + " or stopLossStopPrice=" + stopLossStopPrice + " comes in defaultOrderPreset of SecondaryRules");
      }
    }else {
      AppLogger.error("no profitTaker or stopLoss comes in defaultOrderPreset of SecondaryRules");
    }
    applyOrderRules(resp);
  }

  /**
   * Returns true only when the leg was empty and secondary rules gave it a price; a leg that
   * already has a price is never overwritten.
   */
  public final boolean applyDefinedPrice(final ExitLeg e) {
    if (StringUtils.isEmpty(e.price()) && m_secondaryRules != null) {
      // if the price is not defined yet - derive it from SecondaryRules
      e.initFromRules(m_secondaryRules, m_record, m_position);
      if (!StringUtils.isEmpty(e.price())) {
        return true;
      }
    }
    return false;
  }

  public ExitLeg legFor(boolean isProfitTaker) {
    return isProfitTaker ? m_profitTaker : m_stopLoss;
  }

  public ExitLeg getProfitTaker() {
    return m_profitTaker;
  }

  public ExitLeg getStopLoss() {
    return m_stopLoss;
  }

  public ChartController getChartSubscription() {
    return m_subscriptionHelper.chart();
  }

  @Override
  public BaseSubscriptionHelper<LorreVikActivity, Conid, Record> createSubscription() {
    m_subscriptionHelper = new LorreVikChartSubscription(this);
    return m_subscriptionHelper;
  }

  @Override
  public void unbindActivity(LorreVikActivity activity) {
    m_orderController.unbindActivity(activity);
    super.unbindActivity(activity);
  }

  @Override
  public void bindActivity(LorreVikActivity activity) {
    super.bindActivity(activity);

    m_orderController.setProvider(createOrderListener());
    m_orderController.bindActivity(activity);
    
    // The newly bound activity is refreshed at once, even if no parent order has loaded yet.
    activity.onParentOrderLoaded();
  }

  /**
   * Only loaded order data, submission and failure callbacks do work; request building and view
   * lookup return null, and preview and rules callbacks are ignored.
   */
  public final OrderEditProvider createOrderListener() {
    return new OrderEditProvider() {
      
      @Override
      public OrderRequest createOrderRequest(boolean ignorePendingOrder) {
        return null;
      }
      
      @Override
      public void updateMainOrderFromOrderData() {
        // The first call adopts the loaded order as both parent and position. If primary rules are
        // still missing, onOrderRulesLoaded requests the secondary rules later; cached secondary
        // rules are applied at once. Later calls only refresh the chart, the activity and the fill
        // check.
        final OrderData po = m_orderController.orderDataHolder().order();
        if (m_parentOrder == null) {
          m_parentOrder = po;
          m_position = po;
          if (m_orderRules != null) {
            m_orderController.requestSecondaryRulesForStatus(new OrderStatusRecord(po), m_orderRules);
          } else {
            AppLogger.error("orderRules not yet loaded - skipped requestSecondaryRules");
          }
          if (m_secondaryRules != null) {
            applyOrderRules(m_secondaryRules);
          }
        }
        getChartSubscription().setParentOrder(m_parentOrder);
        LorreVikActivity activity = activity();
        if (activity != null) {
          activity.onParentOrderUpdated();
        }
        
        checkFilledStatus();
      }
      
      @Override
      public void orderRequestFailed(final String errorMsg) {
        AppLogger.error("orderRequestFailed reason=" + errorMsg);
      }
      
      @Override
      public void onOrderSubmitted(final Long orderId) {
        LorreVikActivity activity = activity();
        if (activity != null) {
          activity.onOrderSubmitted();
        }
      }
      
      @Override
      public <T extends View> T findViewById(int id) {
        return null;
      }
      
      @Override
      public void processOrderRules(OrderRulesResponse resp, char screenType) {
      }
      
      @Override
      public void onOrderPreviewData(OrderPreview.PreviewData data) {
      }
      
      @Override
      public Activity getActivity() {
        return activity();
      }
    };
  }

  public String getContractKey() {
    return m_portfolioKey;
  }

  public void cancelOrder() {
    m_orderController.cancelOrder();
  }

  public OrderData getParentOrder() {
    return m_parentOrder;
  }

  public BracketOrderController getController() {
    return m_orderController;
  }

  public void setOrderState(OrderState state) {
    m_orderController.setOrderState(state);
  }

  public OrderState getOrderState() {
    return m_orderController.getOrderState();
  }

  @Override
  public void cleanup() {
    m_orderController.cleanup();
  }

  @Override
  public void release() {
    m_orderController.release();
  }

  public Record getOrderData() {
    return m_orderController.record();
  }

  /**
   * Inner, non-static class so it can read the record, portfolio key and primary rules of the
   * enclosing subscription.
   */
  public class PositionOrderData implements IOrderData {

    public final char orderSide;
    public String initialPrice;
    public String currentPrice;

    public PositionOrderData(char side) {
      orderSide = side;
    }

    @Override
    public String symbol() {
      return m_record.symbol();
    }

    /**
     * Uses the portfolio position's market price when a key is set, else the record's last price.
     * The result is reformatted with the rules' formatter when possible; unparseable text is
     * returned unchanged.
     */
    public String resolvePrice() {
      String price = null;
      
      if (StringUtils.isNotEmpty(m_portfolioKey)) {
        PortfolioPosition position = m_record.portfolio().position(m_portfolioKey);
        if (position != null) {
          price = position.marketPrice();
        }
      } else {
        price = m_record.lastPrice();
      }

      if (StringUtils.isNotEmpty(price) && m_orderRules != null) {
        PriceFormatter formatter = m_orderRules.priceFormatter();
        try {
          price = formatter.format(Double.parseDouble(price)).toString();
        } catch (NumberFormatException e) {}
      }
      
      return price;
    }
    
    @Override
    public String account() {
      return AppContext.instance().currentAccount().name();
    }

    /**
     * initialPrice latches the first non-null value set here while still null; setInitialPrice can
     * replace it later.
     */
    public void setCurrentPrice(String currentPrice) {
      this.currentPrice = currentPrice;

      if (initialPrice == null) {
        initialPrice = currentPrice;
      }
    }

    @Override
    public String orderType() {
      return OrderTypeToken.LIMIT.code();
    }

    @Override
    public String currentPrice() {
      return currentPrice;
    }

    @Override
    public String initialPrice() {
      return initialPrice;
    }

    @Override
    public void setInitialPrice(String initialPrice) {
      this.initialPrice = initialPrice;
    }

    @Override
    public String validity() {
      return OrderValidity.DEFAULT.code();
    }

    /**
     * Absolute value, so a short position of -50 gives size 50; the side comes from orderSide
     * instead.
     */
    @Override
    public Number size() {
      Double realPosition = NumberUtils.toDouble(ContractDetailsUtils.positionSize(m_record, m_portfolioKey));
      return realPosition == null ? null : Math.abs(realPosition);
    }

    @Override
    public Character side() {
      return orderSide;
    }

    @Override
    public Long orderId() {
      return null;
    }

    @Override
    public boolean isRepetitive() {
      return false;
    }
  }

}
