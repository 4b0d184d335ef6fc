package atws.shared.uar;

import java.util.EnumSet;
import java.util.Set;

/**
 * The rights a user of the account may hold; the server names them by their right codes.
 */
public enum UserAccessRight {
    TWS, TRADE_CONFIRMATIONS, FINANCIAL_HISTORY, FINANCIAL_INBOUND, FINANCIAL_OUTBOUND, POSITION_TRANSFERS,
    ACTIVITY_STATEMENTS, TAX_FORMS, TAX_BASIS_DECLARATION, PORTFOLIOANALYST, MESSAGE_CENTER, DATA_PERM, TRADE_PERM,
    CLOSURE;

    /**
     * Any one of these lets the user manage the account.
     */
    public static final Set<UserAccessRight> ACCOUNT_MANAGEMENT_PERMISSIONS = EnumSet.of(FINANCIAL_INBOUND,
            FINANCIAL_OUTBOUND, POSITION_TRANSFERS, ACTIVITY_STATEMENTS, TAX_FORMS, DATA_PERM, TRADE_PERM, CLOSURE);

    /**
     * Null for an unknown right code.
     */
    public static UserAccessRight getByKey(String rightCode) {
        for (UserAccessRight right : values()) {
            if (right.name().equals(rightCode)) {
                return right;
            }
        }
        return null;
    }
}
