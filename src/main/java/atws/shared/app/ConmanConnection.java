package atws.shared.app;

/**
 * The connection manager's view of a host.
 */
public class ConmanConnection {
    /**
     * The user's answer for a host that could not be reached with SSL: connect to it without SSL
     * (ACCEPTED) or not (REJECTED).
     */
    public enum SslStatus {
        ACCEPTED(true), REJECTED(false);

        private final boolean m_accepted;

        SslStatus(boolean accepted) {
            m_accepted = accepted;
        }

        public boolean isAccepted() {
            return m_accepted;
        }

        /**
         * Null for an unknown name.
         */
        public static SslStatus fromString(String name) {
            for (SslStatus status : values()) {
                if (status.name().equals(name)) {
                    return status;
                }
            }
            return null;
        }
    }
}
