/*
 * Read-only view of what the server returns on a successful login: one accessor for each session,
 * user and account value, with no behaviour of its own. Implementations decide where each value
 * comes from.
 */
package login;

import account.AllocationDataHolder;

/**
 * What the server tells of the session when a login succeeds.
 */
public interface LoginDetails {
    String serverName();

    int sessionId();

    String accountAliases();

    String brokerName();

    String sessionToken();

    String capabilities();

    int marketDataFlags();

    /**
     * The only boxed number here, so it can be null; check it before unboxing to an int.
     */
    Integer credentialType();

    int userType();

    String serverVersion();

    String legalEntity();

    String features();

    String tradingModes();

    String countryCode();

    String displayName();

    String baseCurrency();

    String firstName();

    String language();

    String entityId();

    boolean readOnly();

    String permissions();

    int accountFlags();

    int maxAccounts();

    String userId();

    String accountList();

    String secondaryUserName();

    String region();

    String userName();

    AllocationDataHolder allocationData();

    String email();

    String lastName();

    boolean paperAccount();

    String accountType();

    String timeZone();
}
