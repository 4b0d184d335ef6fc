package feature.fyi.lib.communication;

/**
 * The fields of the notifications (FYI) messages.
 */
public class FYIFields {
    /**
     * The tools a notification may open.
     */
    public enum ToolId {
        MTA, FYIFAQ, IBOTTICKET, INVALID;

        /**
         * INVALID for an unknown name.
         */
        public static ToolId fromString(String name) {
            for (ToolId id : values()) {
                if (id.name().equals(name)) {
                    return id;
                }
            }
            return INVALID;
        }
    }
}
