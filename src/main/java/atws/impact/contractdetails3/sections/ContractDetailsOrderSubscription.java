/*
 * Owns a live-orders table model for one contract and ties its lifetime to the screen. The
 * constructor builds the model through createOrdersModel, narrows its data provider with a
 * specific status filter and registers the subscription. subscribe and unsubscribe switch the
 * model's own subscription and add or remove ordersListener with the recurring-investment manager.
 * bind and unbind attach or detach the fragment's table only once that fragment has an adapter,
 * and destroy releases the model before the base teardown.
 */
package atws.impact.contractdetails3.sections;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import atws.activity.base.ActivityDelegate;
import atws.activity.contractdetails.ContractDetailsHolder;
import atws.activity.contractdetails.ContractOrdersDataProvider;
import atws.app.R;
import atws.shared.activity.base.BaseStatefulSubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.orders.ContractOrdersFragment;
import atws.shared.recurringinvestment.RecurringInvestmentListener;
import atws.shared.recurringinvestment.RecurringInvestmentManager;

import app.attrs.SubscriptionRegistrar;

import control.Record;

import contract.Conid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import resources.StringResources;

import marketdata.MarketDataFields;

import orderdata.OrdersDataProvider;

import orders.OrdersStatusFilter;

import ordersmodel.OrdersTableModel;

public class ContractDetailsOrderSubscription extends BaseStatefulSubscription<Activity> {

  public final OrdersTableModel ordersModel;

  public ContractDetailsOrderSubscription(BaseSubscription.SubscriptionContext ctx, Record derivative, ContractDetailsHolder contractDetailsHolder) {
    super(ctx);
    this.ordersModel = createOrdersModel(
        derivative, new ArrayList<>(ORDER_TYPES), contractDetailsHolder);
    ordersModel.dataProvider().setStatusFilter(OrdersStatusFilter.buildSpecificFilter());
    SubscriptionRegistrar.register(this);
  }

  @Override
  public String loggerName() {
    return "ContractDetailsOrderSubscription";
  }

  @Override
  public void unbind(ActivityDelegate tab) {
    // Only an orders fragment whose adapter already exists has its table unbound; any other
    // fragment goes straight to the base unbind.
    Fragment fragment = tab.getFragment();
    if (fragment instanceof BaseContractDetailsOrdersFragment) {
      ContractOrdersFragment ordersFragment = (ContractOrdersFragment) fragment;
      if (ordersFragment.adapter() != null) {
        ordersFragment.unbindTable();
      }
    }
    super.unbind(tab);
  }

  @Override
  public void subscribe() {

    // The isSubscribed checks keep the model from being subscribed or unsubscribed twice; the
    // listener add and remove run on every call regardless.
    if (!ordersModel.isSubscribed()) {
      ordersModel.subscribe();
    }

    RecurringInvestmentManager.instance().addListener(ordersListener);
  }

  @Override
  public void unsubscribe() {
    if (ordersModel.isSubscribed()) {
      ordersModel.unsubscribe();
    }
    RecurringInvestmentManager.instance().removeListener(ordersListener);
  }

  /**
   * On any recurring-investment change, the model's current snapshot is re-applied to its data
   * provider and observers are notified. The work is posted through the model rather than run on
   * the caller's thread.
   */
  public final RecurringInvestmentListener ordersListener = new RecurringInvestmentListener() {
    private void updateOrdersModel() {
      ((OrdersDataProvider) ordersModel.dataProvider()).applySnapshot(ordersModel.snapshot());
      ordersModel.notifyChanged();
    }

    @Override
    public void onChanged() {
      ordersModel.post(() -> {
        updateOrdersModel();
      });
    }
  };

  @Override
  public void bind(ActivityDelegate tab) {
    super.bind(tab);
    Fragment fragment = tab.getFragment();
    if (fragment instanceof BaseContractDetailsOrdersFragment) {
      ContractOrdersFragment ordersFragment = (ContractOrdersFragment) fragment;
      // With no adapter there is no table to bind yet, so binding is skipped.
      if (ordersFragment.adapter() != null) {
        ordersFragment.bindTable();
      }
    }
  }

  /**
   * Market data fields given to every orders model as its column types; each constructor copies
   * this list.
   */
  public static final List<Integer> ORDER_TYPES = Arrays.asList(
      MarketDataFields.SYMBOL,
      MarketDataFields.CONTRACT_DESCRIPTION,
      MarketDataFields.BID_SIZE,
      MarketDataFields.ASK_SIZE,
      MarketDataFields.LAST_SIZE,
      MarketDataFields.VOLUME_LONG,
      MarketDataFields.MARK_PRICE,
      MarketDataFields.MARKET_DATA_AVAILABILITY
  );

  public OrdersTableModel createOrdersModel(
      final Record record,
      List<Integer> types,
      final ContractDetailsHolder contractDetailsHolder) {
    // Keyed by the record's conid. It widens the base subscription flags with extra bits and
    // builds a ContractOrdersDataProvider that also receives the table mode, the "cd" action and
    // the contract details holder.
    return new OrdersTableModel(record.conid(), types) {

      @Override
      public String emptyMessage() {
        return StringResources.getString(R.string.NO_ORDERS);
      }

      @Override
      public long subscriptionFlags() {
        return super.subscriptionFlags() | 0x1800000L;
      }

      @Override
      public OrdersDataProvider createDataProvider(Conid cid, List<Integer> extraCols, int mask) {
        return new ContractOrdersDataProvider(this, this, cid, subscriptionFlags(), extraCols, mask, tableMode(), action(), contractDetailsHolder);
      }

      @Override
      public String tableName() {
        return "ContractDetailsOrderSubscription.ContractLiveOrdersTableModel";
      }

      @Override
      public String action() {
        return "cd";
      }
    };
  }

  public OrdersTableModel getOrdersModel() {
    return ordersModel;
  }

  @Override
  public void destroy(ActivityDelegate tab) {
    ordersModel.destroy();
    super.destroy(tab);
  }

}
