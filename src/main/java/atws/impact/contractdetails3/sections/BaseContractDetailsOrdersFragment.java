/*
 * Shows the working orders for one contract inside the contract details. The record comes from the
 * conid in the "atws.activity.conidExchange" argument, and a ContractDetailsOrderSubscription is
 * built on it. That subscription supplies the orders model. Once the view is inflated, the
 * inherited createAdapter lays the rows out.
 */
package atws.impact.contractdetails3.sections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.activity.contractdetails.ContractDetailsHolder;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.orders.ContractOrdersFragment;

import contract.Conid;

import control.AppContext;
import control.Record;

import ordersmodel.OrdersTableModel;

/**
 * The contract details' section of the contract's working orders, live through
 * ContractDetailsOrderSubscription; the contract is that of the "atws.activity.conidExchange"
 * argument.
 */
public class BaseContractDetailsOrdersFragment extends ContractOrdersFragment<ContractDetailsOrderSubscription> implements ContractDetailsHolder {

    @Override
    public ContractDetailsOrderSubscription createSubscription(BaseSubscription.SubscriptionContext key, Object... args) {
        return new ContractDetailsOrderSubscription(key, record(), this);
    }

    /**
     * Asks AppContext for the record again on every call instead of caching it, so the arguments
     * must already be set; requireArguments throws when they are not.
     */
    @Override
    public Record record() {
        return AppContext.instance().getRecord(new Conid(requireArguments().getString("atws.activity.conidExchange")));
    }

    @Override
    public OrdersTableModel ordersModel() {
        // Uses getOrCreateSubscription so the model can be asked for before the subscription
        // exists.
        return getOrCreateSubscription().getOrdersModel();
    }

    @Override
    public ViewGroup rowsView(View view) {
        return view.findViewById(R.id.orders_rows);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contract_details_3_orders, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        createAdapter(view);
    }

    @Override
    public String loggerName() {
        return "BaseContractDetailsOrdersFragment";
    }
}
