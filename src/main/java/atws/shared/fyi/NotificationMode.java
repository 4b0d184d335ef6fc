package atws.shared.fyi;

/**
 * What the notifications screen shows.
 */
public enum NotificationMode {
    TWS_PUSH, BULLETIN, FYI;

    public String codeName() {
        return name().toLowerCase(java.util.Locale.US);
    }
}
