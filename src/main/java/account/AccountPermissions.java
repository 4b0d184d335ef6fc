/*
 * Answers whether a session allows an account something by looking up feature names in the
 * AccountFeatures given at construction.
 */
package account;

import control.AccountFeatures;

/**
 * What the session allows an account.
 */
public class AccountPermissions {
    private final AccountFeatures m_features;

    public AccountPermissions(AccountFeatures features) {
        m_features = features;
    }

    public boolean isClosePositionAllowed() {
        return m_features.has("closePosition");
    }
}
