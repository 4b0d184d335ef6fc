/*
 * Gives the authenticator its flags, sleep time, recovery choice and state reset through one
 * interface, whatever store lies behind it.
 */
package lorvavia;

/**
 * The settings the authenticator reads and writes.
 */
public interface SettingsSource {
    boolean isUuidChanged();

    void setUuidChanged(boolean changed);

    int getLorvaViaSleep();

    boolean isLorvaViaQaMode();

    boolean isLorvaViaSimulateSlowRecoveryCheck();

    void resetLorvaViaState();

    boolean isExtendedLog();

    void setLorvaViaUuidRecoveryDeclined(boolean declined);

    boolean isPublicNetwork();
}
