package atws.shared.app;

import connection.ConnectionState;

/**
 * What the launcher asks of the app's client.
 */
public interface TwsClient {
    ConnectionState connectionState();

    boolean isReadOnly();

    boolean isConnected();
}
