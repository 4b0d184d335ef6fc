/*
 * Prefixes every line with a fixed name and hands it to AppLogger at the matching level, so each
 * line also lands in AppLogger's kept recent log.
 */
package utils;

/**
 * A logger whose lines start with the name of what logs them.
 */
public class LoggerFactory {
    private final String m_name;

    public LoggerFactory(String name) {
        m_name = name;
    }

    public void log(String message) {
        // The name is joined with no separator: the name "Orders: " and the message "sent" give
        // "Orders: sent", so the name must carry its own.
        AppLogger.log(m_name + message);
    }

    public void log(String message, boolean always) {
        AppLogger.log(m_name + message, always);
    }

    public void debug(String message) {
        AppLogger.debug(m_name + message);
    }

    public void warning(String message) {
        AppLogger.warn(m_name + message);
    }

    public void err(String message) {
        AppLogger.error(m_name + message);
    }

    public void err(String message, Throwable error) {
        AppLogger.error(m_name + message, error);
    }

    public void err(Throwable error) {
        AppLogger.error(m_name + error, error);
    }

    /**
     * Extended logging is on in verbose builds.
     */
    public boolean extLogEnabled() {
        return Environment.instance().isVerboseLogging();
    }
}
