package y5;

/**
 * A subscription of orders from the server.
 */
public interface OrdersSubscription {
    boolean isSubscribed();

    void subscribe();

    void unsubscribe();
}
