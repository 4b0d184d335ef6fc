package common;

/**
 * A host and its port.
 */
public class HostAddress {
    public final String host;
    public final int port;

    public HostAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
