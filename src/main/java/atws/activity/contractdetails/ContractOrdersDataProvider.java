package atws.activity.contractdetails;

import java.util.List;

import contract.Conid;

import orderdata.OrdersDataProvider;

import orders.OrderData;

import ordersmodel.OrdersTableModel;

/**
 * The account's orders of one contract, the one of the contract details that hold it.
 */
public class ContractOrdersDataProvider extends OrdersDataProvider {
    private final ContractDetailsHolder m_holder;

    public ContractOrdersDataProvider(OrdersTableModel model, OrdersDataProvider.Listener listener, Conid conid, long flags, List<Integer> extraCols, int mask,
                                      String tableMode, String action, ContractDetailsHolder holder) {
        super(model, listener, conid, flags, extraCols, mask, tableMode, action);
        m_holder = holder;
    }

    public ContractDetailsHolder contractDetailsHolder() {
        return m_holder;
    }

    /**
     * An order of the contract: its conid is the provider's.
     */
    @Override
    public boolean accepts(OrderData order) {
        return Integer.toString(Conid.getType(conid().conidEx())).equals(order.field("CONID"));
    }
}
