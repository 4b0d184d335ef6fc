package permissions;

/**
 * Asks for the account's permission to trade options, where the user has none.
 */
public interface OptionsPermissionsRequester {
    void requestOptionsPermissionsWithAccountSelectionIfNeeded();
}
