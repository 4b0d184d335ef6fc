package atws.shared.fyi;

/**
 * A subscription of the notifications' status.
 */
public interface IFyiSubscription {
    FyiManager.Status fyiStatus();

    void requestUpdate();
}
