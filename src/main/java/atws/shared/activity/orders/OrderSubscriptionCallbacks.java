package atws.shared.activity.orders;

import org.json.JSONObject;

import account.Account;
import control.Record;
import orders.OrderRulesType;

/**
 * What an order delegate tells the subscription that owns it.
 */
public interface OrderSubscriptionCallbacks {
    void onRulesReceived(OrderRulesType type, JSONObject rules);

    void setMessageState(String message);

    void onRangeChanged(Long fieldId, Long freq);

    void refreshOrderStatus(Long serverId, Long field, boolean showData);

    Record getRecord();

    Account getAccount();
}
