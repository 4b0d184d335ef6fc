package atws.shared.activity.orders;

import account.Account;

/**
 * What the order entry holds between its views and its subscription: the account the order is
 * for and the message shown to the user.
 */
public class OrderEntryDataHolder {
    private Account m_account;
    private String m_message;
    private orders.OrderData m_order;

    public OrderEntryDataHolder(Account account) {
        m_account = account;
    }

    public Account getAccount() {
        return m_account;
    }

    public void setAccount(Account account) {
        m_account = account;
    }

    public String getMessage() {
        return m_message;
    }

    public void setMessage(String message) {
        m_message = message;
    }

    /**
     * The message goes; the account stays.
     */
    public void reset() {
        m_message = null;
    }

    /**
     * The order the server last reported; null before one came.
     */
    public orders.OrderData order() {
        return m_order;
    }

    public void setOrder(orders.OrderData order) {
        m_order = order;
    }

    /**
     * The other side: 'S' for 'B' and 'B' for 'S'.
     */
    public static char reverseSide(char side) {
        return side == 'S' ? 'B' : 'S';
    }
}
