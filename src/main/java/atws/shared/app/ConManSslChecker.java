package atws.shared.app;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import com.connection.connect.ConnectionParams;
import com.connection.connect.ConnectionType;

import atws.shared.persistent.SharedPersistentStorage;
import common.HostAddress;
import com.connection.connect.BaseConnectLogic;
import utils.AppLogger;

/**
 * Finds out once per host whether it speaks SSL; the answer is kept as the host's SSL status. A host
 * without SSL is ACCEPTED: the app connects to it without SSL (AppSettings.shouldUseSsl).
 */
public class ConManSslChecker {
    private static final int TIMEOUT_MS = 3000;

    /**
     * Checks on a background thread, then runs the callback.
     *
     * @param host "host:port", or null for the gateway. The status is kept under this text, or the
     *             gateway's host name.
     * @param redirect the host is a redirect target.
     */
    public static void check(String host, boolean redirect, Runnable callback) {
        Thread thread = new Thread(() -> {
            String address = host != null ? host : gateway();
            String key = host != null ? host : hostOf(address);
            SharedPersistentStorage storage = SharedPersistentStorage.getInstance();
            if (storage != null && storage.getConmanSslEntry(key) == null) {
                try {
                    boolean ssl = speaksSsl(address);
                    ConmanConnection.SslStatus status = ssl ? ConmanConnection.SslStatus.REJECTED : ConmanConnection.SslStatus.ACCEPTED;
                    AppLogger.log("SSL check of " + address + (redirect ? " (redirect)" : "") + ": ssl=" + ssl + ", " + status, true);
                    storage.updateConmanSslStatus(System.currentTimeMillis(), key, status);
                } catch (UncheckedIOException e) {
                    AppLogger.log("SSL check of " + address + (redirect ? " (redirect)" : "") + " not completed: " + e.getCause(), true);
                }
            }
            callback.run();
        }, "ConManSslChecker");
        thread.setDaemon(true);
        thread.start();
    }

    private static String gateway() {
        ConnectionParams params = AppContext.getConnectionManager().createParams(ConnectionType.LIVE, null, false);
        return params.getHost() + ":" + params.getPort();
    }

    private static String hostOf(String address) {
        return BaseConnectLogic.parseHostAddress(address).host;
    }

    private static boolean speaksSsl(String address) {
        HostAddress host = BaseConnectLogic.parseHostAddress(address);
        try (Socket plain = new Socket()) {
            plain.connect(new InetSocketAddress(host.host, host.port), TIMEOUT_MS);
            plain.setSoTimeout(TIMEOUT_MS);
            try (SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(plain, host.host, host.port, false)) {
                ssl.startHandshake();
                return true;
            }
        } catch (SSLException e) {
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
