/*
 * Stand-in for the maker's connection library, which no registry serves: a small working
 * replacement with only what the app calls.
 */
package com.connection.connect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * A connection to a gateway: it connects on its own thread, reads the server's messages there and
 * sends the app's. In RECONNECT mode the next connect replaces the socket without reporting the
 * old one as lost.
 */
public class Connection {
    public enum Mode {
        NORMAL, RECONNECT
    }

    public interface Listener {
        void onConnected(Connection connection);

        void onMessage(Map<String, String> message);

        void onDisconnected(DisconnectError error);
    }

    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final Listener m_listener;
    private Mode m_mode = Mode.NORMAL;
    private Socket m_socket;
    private Writer m_out;

    public Connection(Listener listener) {
        m_listener = listener;
    }

    public synchronized void setMode(Mode mode) {
        m_mode = mode;
    }

    public synchronized boolean isConnected() {
        return m_socket != null && m_socket.isConnected() && !m_socket.isClosed();
    }

    /**
     * Connects on a new thread; the listener hears onConnected, then each message, then
     * onDisconnected.
     */
    public void connect(ConnectionParams params) {
        synchronized (this) {
            if (m_mode == Mode.RECONNECT) {
                close();
                m_mode = Mode.NORMAL;
            }
        }
        Thread thread = new Thread(() -> run(params), "Connection " + params.getHost());
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void send(Map<String, String> message) throws IOException {
        if (m_out == null) {
            throw new IOException("not connected");
        }
        m_out.write(Wire.encode(message) + "\n");
        m_out.flush();
    }

    /**
     * Closes the socket; a disconnect asked for is not reported to the listener.
     */
    public synchronized void disconnect() {
        close();
    }

    private void close() {
        if (m_socket != null) {
            try {
                m_socket.close();
            } catch (IOException e) {
                // closed anyway
            }
            m_socket = null;
            m_out = null;
        }
    }

    private void run(ConnectionParams params) {
        Socket socket;
        try {
            socket = params.isSsl() ? SSLSocketFactory.getDefault().createSocket() : new Socket();
            socket.connect(new InetSocketAddress(params.getHost(), params.getPort()), CONNECT_TIMEOUT_MS);
            synchronized (this) {
                m_socket = socket;
                m_out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            m_listener.onDisconnected(new DisconnectError(params.toString(), "connect failed: " + e.getMessage(), true));
            return;
        }
        m_listener.onConnected(this);
        String reason = "closed by server";
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                m_listener.onMessage(Wire.decode(line));
            }
        } catch (IOException e) {
            reason = e.getMessage();
        }
        boolean replaced;
        synchronized (this) {
            replaced = m_socket != socket;
            if (!replaced) {
                m_socket = null;
                m_out = null;
            }
        }
        if (!replaced) {
            m_listener.onDisconnected(new DisconnectError(params.toString(), reason, true));
        }
    }
}
